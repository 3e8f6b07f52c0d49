/*
 * Records a login in the login history store. onLogin picks one branch from the login method,
 * whether the account string is empty, and whether the user already has a stored record. It then
 * either updates the stored login method and times or saves a fresh entity. New entities come from
 * buildContact, which reads contact data through fromProfile and a display name through
 * pickDisplayName. The store is built lazily from the supplied factory on first use. The profile
 * from settings is used only when its userId matches the one being recorded.
 */
package app.contact

import app.entity.AccountType
import app.entity.LoginHistoryEntity
import app.entity.LoginMethod
import app.entity.UserProfile
import app.image.SdkConfig
import account.store.LoginHistoryStore

/**
 * 登录联系方式同步。
 */
class ContactSync(
    val app: SdkConfig,
    repositoryFactory: () -> LoginHistoryStore
) {
    /**
     * Created by repositoryFactory on first access and then reused for every later call.
     */
    val repository by lazy(repositoryFactory)

    fun onLogin(userId: String, login: LoginInfo?) {
        val existing = repository.findUser(userId)
        // A profile held in settings that belongs to another user is dropped, so its name, avatar
        // and contact never end up in this user's record.
        val profile = app.userSettings.userProfile()
            ?.takeIf { it.userId == userId }
        val now = System.currentTimeMillis()
        // Branches are tested in order, so an SSO login never reaches the Google/Apple or generic
        // branches, and a null login falls through to the last two branches.
        when {
            // SSO with a stored record: only the method and the times change, and the fallback
            // method is passed as null.
            login?.method == LoginMethod.Sso && existing != null -> {
                val method = LoginMethod.Sso.value
                repository.updateLoginMethod(
                    userId = userId,
                    loginMethod = method,
                    fallbackLoginMethod = null,
                    now = now,
                    active = now
                )
            }
            // SSO with no stored record: the contact comes from the matching profile, and the
            // entity may be saved with an empty account.
            login?.method == LoginMethod.Sso -> {
                repository.saveIfValid(
                    entity = buildContact(userId, profile, now).copy(
                        lastLoginMethod = LoginMethod.Sso.value
                    ),
                    allowEmptyAccount = true
                )
            }
            // Google or Apple logins that carry no account string; a Google or Apple login with a
            // non-empty account falls through to the generic branch below.
            login != null && login.method in listOf(LoginMethod.Google, LoginMethod.Apple)
                && login.account.isEmpty() -> {
                val method = login.method.value
                if (existing != null) {
                    repository.updateLoginMethod(
                        userId = userId,
                        loginMethod = method,
                        fallbackLoginMethod = method,
                        now = now,
                        active = now
                    )
                } else {
                    repository.saveIfValid(
                        entity = buildContact(userId, profile, now).copy(
                            lastLoginMethod = method,
                            fallbackLoginMethod = method
                        ),
                        allowEmptyAccount = true
                    )
                }
            }
            // Any other login: Email stores the account as given, and every other method is
            // treated as a mobile number and split by splitCountryCode into account and country
            // code, with the same split computed once for each field; name and avatar prefer the
            // profile and fall back to the stored record.
            login != null -> {
                repository.saveIfValid(
                    LoginHistoryEntity(
                        userId = userId,
                        accountType = if (login.method == LoginMethod.Email) {
                            AccountType.Email.value
                        } else {
                            AccountType.Mobile.value
                        },
                        account = if (login.method == LoginMethod.Email) {
                            login.account
                        } else {
                            splitCountryCode(
                                mobile = login.account,
                                knownCountryCode = ""
                            ).account
                        },
                        displayName = profile?.pickDisplayName() ?: existing?.displayName.orEmpty(),
                        countryCode = if (login.method == LoginMethod.Email) {
                            ""
                        } else {
                            splitCountryCode(
                                mobile = login.account,
                                knownCountryCode = ""
                            ).countryCode
                        },
                        avatarPath = profile?.avatarPath ?: existing?.avatarPath.orEmpty(),
                        lastLoginTime = now,
                        lastLoginMethod = login.method.value,
                        fallbackLoginMethod = login.method.value,
                        lastActiveTime = now
                    ),
                    allowEmptyAccount = false
                )
            }
            // No login info but a stored record exists: the method is reset to Unknown and both
            // times are refreshed.
            existing != null -> {
                repository.updateLoginMethod(
                    userId = userId,
                    loginMethod = LoginMethod.Unknown.value,
                    fallbackLoginMethod = null,
                    now = now,
                    active = now
                )
            }
            else -> {
                // No login info and no record: an entity is built purely from the matching
                // profile, with an empty account allowed.
                repository.saveIfValid(
                    entity = buildContact(userId, profile, now),
                    allowEmptyAccount = true
                )
            }
        }
    }

    /**
     * Builds a history entity for userId from the profile's contact, with email preferred over
     * phone, both time fields set to now and the method Unknown. A null profile gives an empty
     * contact of type None and an empty name and avatar.
     */
    fun buildContact(
        userId: String,
        userProfile: UserProfile?,
        now: Long
    ): LoginHistoryEntity {
        val contact = fromProfile(userProfile)
        return LoginHistoryEntity(
            userId = userId,
            accountType = contact.accountType,
            account = contact.account,
            displayName = userProfile?.pickDisplayName() ?: "",
            countryCode = contact.countryCode,
            avatarPath = userProfile?.avatarPath.orEmpty(),
            lastLoginTime = now,
            lastLoginMethod = LoginMethod.Unknown.value,
            lastActiveTime = now
        )
    }

    companion object {
        @JvmField
        val cache = LinkedHashMap<String, Any>()

        /**
         * Returns the nickname unless it is null or blank, otherwise the name, otherwise an empty
         * string.
         */
        fun UserProfile.pickDisplayName(): String {
            val nickname = nickname.orEmpty()
            return if (nickname.isBlank()) name.orEmpty() else nickname
        }
    }
}

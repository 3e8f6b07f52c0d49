package app.account

import app.entity.SsoAccountEntity
import app.entity.UserDisplayUtils

/** SSO 账号卡片 */
class SsoCard(
    val entity: SsoAccountEntity,
    override val isLastLogin: Boolean
) : AccountItem() {
    /** Every field is computed on read from the entity. */
    override val displayName: String
        get() = UserDisplayUtils.avatarColorFor(entity.userId)
    override val displayDetail: String
        get() = UserDisplayUtils.resolveDisplayName(entity.displayName, entity.accountType, entity.account, entity.countryCode, entity.userId)
    override val provider: String?
        get() = entity.providerName
    override val userId: String?
        get() = entity.userId
    override val subtitle: String
        get() = UserDisplayUtils.maskAccount(entity.account, entity.accountType, entity.countryCode, entity.userId)
    override val email: String?
        get() = entity.displayName

    /**
     * The entity and isLastLogin are compared, so two SSO cards are equal only for the same account and flag.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SsoCard) return false
        return entity == other.entity && isLastLogin == other.isLastLogin
    }

    override fun hashCode(): Int = 31 * entity.hashCode() + isLastLogin.hashCode()

    override fun toString(): String = "Sso(entity=null, isLastLogin=$isLastLogin)"
}

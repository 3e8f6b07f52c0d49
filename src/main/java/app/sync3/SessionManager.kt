package app.sync3

import account.store.LoginHistoryStore
import app.contact.ContactSync
import app.entity.Token
import app.image.SdkConfig
import app.network2.AuthRepository
import app.scope.ScopeComposite
import app.vault.SessionGuard
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.sync.Mutex

/**
 * The signed-in session. The token lives in the user settings ([SdkConfig.userSettings]); this
 * class hands out its access token, refreshes it through [authApi] before it runs out
 * ([RepairCheckJob]), stores a refreshed token and ends the session. Changes of the account move
 * [SessionGuard.generation]; every change of the session moves [getSessionVersion].
 */
class SessionManager(
    val authApi: AuthRepository,
    val host: SdkConfig,
    loginHistory: LoginHistoryStore,
) {
    /** Writes the login history of the accounts that sign in here. */
    val loginHistoryRepository = ContactSync(host) { loginHistory }

    val settings: ScopeComposite
        get() = host.userSettings

    val deviceId: String
        get() = host.userSettings.deviceId()

    val country: String
        get() = Locale.getDefault().country

    @Volatile
    private var sessionVersion = 0L

    /** Goes up each time the session is changed, saved or ended. */
    fun getSessionVersion(): Long = sessionVersion

    /** Marks the session as changed, so holders of an older version read it again. */
    fun notifySessionChanged() {
        SessionGuard.runLocked { sessionVersion++ }
    }

    /** The stored token, or null while no valid token is stored. */
    fun getCurrentCredential(): Token? = settings.readToken()

    /** Refreshes the token when it is near expiry, or always when [forceRefresh]; true when a valid token is held after it. */
    suspend fun refreshSession(forceRefresh: Boolean): Boolean = RepairCheckJob(this, forceRefresh).run()

    /** The access token after a refresh (forced or when near expiry); null without a session. */
    suspend fun fetchAccessToken(forceRefresh: Boolean): String? {
        refreshSession(forceRefresh)
        return getCurrentCredential()?.accessToken
    }

    /** The access token, refreshed first when it is near expiry; null without a session. */
    suspend fun getAccessToken(): String? = fetchAccessToken(false)

    /** The token for a request: the session's access token, empty while there is no session. */
    suspend fun ensureSession(): String = getAccessToken() ?: ""

    /** The token sent with speech synthesis requests: the session's access token. */
    suspend fun ttsToken(): String = ensureSession()

    /** [ensureSession] in its JVM form, for callers that hold the continuation themselves. */
    fun awaitSession(continuation: Continuation<*>): Any? {
        val block: suspend () -> String = { ensureSession() }
        @Suppress("UNCHECKED_CAST")
        return block.startCoroutineUninterceptedOrReturn(continuation as Continuation<String>)
    }

    /**
     * Stores [token] as the session's token. With [onlyIfSameAccountToken], it is stored only while
     * the stored token is still that one (same user and refresh token), so a refresh that raced a
     * sign-in or sign-out writes nothing. Returns whether it was stored.
     */
    fun saveSession(token: Token, onlyIfSameAccountToken: Token? = null): Boolean =
        SessionGuard.runLocked {
            val current = settings.readToken()
            if (onlyIfSameAccountToken != null &&
                (current == null ||
                    current.userId != onlyIfSameAccountToken.userId ||
                    current.refreshToken != onlyIfSameAccountToken.refreshToken)
            ) {
                return@runLocked false
            }
            if (current?.userId != token.userId) {
                SessionGuard.generation++
            }
            settings.setToken(token)
            sessionVersion++
            true
        }

    /** Ends the session: the stored token is removed and work bound to the old session stops. */
    fun logout() {
        SessionGuard.runLocked {
            settings.setToken(null)
            SessionGuard.generation++
            SessionGuard.signal++
            sessionVersion++
        }
    }

    companion object {
        /** Serialises token refreshes, so one refresh token is exchanged only once. */
        @JvmField
        val credentialMutex = Mutex()
    }
}

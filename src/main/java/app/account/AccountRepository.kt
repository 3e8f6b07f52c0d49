package app.account

import app.activation.ActivationGate
import app.auth.google.GoogleIdCredential
import app.api.ApiHolder
import app.entity.AccountEntry
import app.entity.LoginStep
import app.entity.Token
import app.tts4.SdkInitializer
import app.util9.CftManager
import app.vault.SessionGuard
import auth.EntryAvailability
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import download.HandoverStore
import kotlinx.serialization.SerializationException
import login.LoginConfig

/**
 * The account side of the login screens: which entry screen to open (from the saved login
 * accounts in the user database and the sign-in options of this device), the password login, and
 * the preparation of a login's activation ([HandoverStore]) once the backend has issued its token.
 */
open class AccountRepository {

    /** Tokens issued by [login] and not yet prepared, by access token. */
    private val issuedTokens = HashMap<String, Token>()

    /** AccountList when the user database holds saved login accounts, else the password form. */
    fun fetchLoginStep(): LoginStep {
        val saved = SdkInitializer.requireSdk().core.dbCache.loginHistory.listAll()
        return if (saved.isNotEmpty()) LoginStep.AccountList else LoginStep.PasswordLogin
    }

    /** Third-party entry when Google sign-in can be offered (direct connection, Play services), else registration. */
    fun fetchAccountEntry(): AccountEntry {
        val context = SdkInitializer.requireSdk().context
        val hasPlayServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
            context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE
        ) == 0
        return if (EntryAvailability(CftManager.status, hasPlayServices).googleAvailable) {
            AccountEntry.ThirdPartyEntry
        } else {
            AccountEntry.Register
        }
    }

    /** Starts login preparation [preparationId]; an older preparation is superseded by it. */
    fun prepare(preparationId: Long) {
        SessionGuard.runLocked { ActivationGate.generation = preparationId }
    }

    /** The newest login preparation, or null before the first. */
    fun currentPreparationId(): Long? = SessionGuard.runLocked { ActivationGate.generation }

    /**
     * The password login. The backend takes the account and password only inside the X-WS-Sign
     * header, signed with the app's signing key, which this build does not have; the call
     * therefore fails instead of sending an unsigned login.
     */
    @Suppress("UNUSED_PARAMETER")
    fun login(account: String, password: String): Token? {
        throw UnsupportedOperationException("X-WS-Sign: the login signing key is not available in this build")
    }

    /**
     * The backend half of a Google sign-in: the picked account's ID token is traded for the account's
     * tokens (auth server, /auth/login/external). The token is kept for [prepareActivation]; null when the
     * server issued none.
     */
    suspend fun beginGoogleLogin(credential: GoogleIdCredential): Token? {
        val response = SdkInitializer.requireSdk().core.requestApi.loginExternal(credential.idToken) ?: return null
        val info = response.tokenInfo ?: return null
        val accessToken = info.accessToken.orEmpty()
        if (accessToken.isEmpty()) return null
        val token = Token(
            accessToken,
            info.expiresIn.toFloat(),
            info.refreshToken.orEmpty(),
            info.refreshExpiresIn.toFloat(),
            response.userInfo?.userId.orEmpty(),
        )
        synchronized(issuedTokens) { issuedTokens[accessToken] = token }
        return token
    }

    /**
     * Prepares the activation of a login: [tokenString] is either the access token of a [login]
     * result or the token JSON an SSO callback delivers. Returns null when the token is unknown or
     * unreadable, or when a newer preparation than [preparationId] has started.
     */
    fun prepareActivation(preparationId: Long, tokenString: String): HandoverStore? {
        val token = synchronized(issuedTokens) { issuedTokens.remove(tokenString) }
            ?: decodeToken(tokenString)
            ?: return null
        if (token.accessToken.isEmpty()) return null
        val sdk = SdkInitializer.requireSdk()
        return SessionGuard.runLocked {
            val current = ActivationGate.generation
            if (current != null && current > preparationId) {
                return@runLocked null
            }
            ActivationGate.generation = preparationId
            SessionGuard.pendingTokens.add(token.accessToken)
            HandoverStore(token, preparationId, LoginConfig(sdk.config), sdk.core.requestApi)
        }
    }

    private fun decodeToken(json: String): Token? =
        try {
            ApiHolder.json.decodeFromString(Token.serializer(), json)
        } catch (e: SerializationException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
}

package app.tts4

import android.content.Context
import android.content.pm.PackageManager
import app.api.ApiHolder
import app.entity.Token
import app.vault.SessionGuard
import app.vault.UserScope
import kotlinx.serialization.SerializationException

/** The account part of the SDK runtime: [session] is the sign-in of the current user. */
class AccountModule(context: Context) {
    val session = AccountSession(context)

    /** The signed-in user's id ("" when nobody is signed in). */
    fun userId(): String = session.currentUserId()

    /**
     * The user the screen's work runs for: the signed-in user id and the session counters, read
     * under the session guard's lock.
     */
    fun currentOwner(): UserScope = SessionGuard.runLocked {
        UserScope(session.currentUserId(), SessionGuard.generation, null, SessionGuard.signal)
    }
}

/**
 * The sign-in of the current user, kept as the user's token (the JSON of [Token]) under
 * "user_token" in the SDK's account store. A user is logged in while the token of a real user
 * (not "Anonymous") is stored and its refresh token has not expired.
 */
class AccountSession(context: Context) {

    private val store = context.getSharedPreferences("sdk_account", Context.MODE_PRIVATE)

    /** Whether QR login (scanning another device's login code) is offered: it needs a camera. */
    val qrScanEnabled: Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    fun isLoggedIn(): Boolean {
        val raw = store.getString("user_token", null) ?: return false
        val token = try {
            ApiHolder.json.decodeFromString(Token.serializer(), raw)
        } catch (e: SerializationException) {
            return false
        } catch (e: IllegalArgumentException) {
            return false
        }
        return token.userId.isNotEmpty() && token.userId != "Anonymous" && !token.isRefreshTokenExpired()
    }

    /** The stored user's id; "" when no token is stored or it is the anonymous account's. */
    fun currentUserId(): String {
        val raw = store.getString("user_token", null) ?: return ""
        val userId = runCatching { ApiHolder.json.decodeFromString(Token.serializer(), raw).userId }.getOrNull()
        return userId?.takeIf { it != "Anonymous" }.orEmpty()
    }
}

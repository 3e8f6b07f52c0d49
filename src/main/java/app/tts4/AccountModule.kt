package app.tts4

import android.content.Context
import android.content.pm.PackageManager
import app.image.SdkConfig
import app.vault.SessionGuard
import app.vault.UserScope

/** The account part of the SDK runtime: [session] is the sign-in of the current user. */
class AccountModule(context: Context, config: () -> SdkConfig) {
    val session = AccountSession(context, config)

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
 * The sign-in of the current user, as the SDK's configuration keeps it: the token under "user_token"
 * in the SDK's account store and the user's profile. [isLoggedIn] and [currentUserId] are the SDK
 * configuration's own answers ([SdkConfig.isLoggedIn], its user settings' current user id).
 */
class AccountSession(context: Context, private val config: () -> SdkConfig) {

    /** Whether QR login (scanning another device's login code) is offered: it needs a camera. */
    val qrScanEnabled: Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    fun isLoggedIn(): Boolean = config().isLoggedIn()

    /** The stored user's id; "" when no valid token is stored. */
    fun currentUserId(): String = config().userSettings.currentUserId()
}

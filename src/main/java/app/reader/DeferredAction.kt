package app.reader

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.image.SessionCoordinator
import app.sso.SsoAccountAuthenticator
import app.tts2.TtsPlayerUiState
import com.pelnetec.talnenia.auth.SsoAccountAuthenticatorService
import com.pelnetec.talnenia.base.RuntimeRestrictedActivity

/**
 * A deferred piece of work selected by [kind] and run against [target] when invoked.
 */
class DeferredAction(val kind: Int, val target: Any?) : Function0<Any?> {

    /**
     * Each kind casts target to its own type, so a target of the wrong type throws
     * ClassCastException. A kind with no branch here throws IllegalArgumentException (the kinds that
     * nothing builds are in DeferredActionPending).
     */
    override fun invoke(): Any? {
        return when (kind) {
            2 -> (target as SessionCoordinator).stateHolder
            4 -> "tts.capsule.play_state." + (if ((target as TtsPlayerUiState).isPlaying) "playing" else "paused")
            12 -> SsoAccountAuthenticator(target as SsoAccountAuthenticatorService)
            15 -> target
            27 -> {
                val context: Context = target as RuntimeRestrictedActivity
                val uri = Uri.parse("package:" + context.packageName)
                // This opens the app-details screen for this package. If no activity handles it or
                // the launch is refused, the general settings screen is tried instead.
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri)
                val fallback = Intent("android.settings.SETTINGS")
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    startFallback(context, fallback)
                } catch (e: SecurityException) {
                    startFallback(context, fallback)
                }
                Unit
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }

    // Opens the general settings screen, ignoring failures
    private fun startFallback(context: Context, fallback: Intent) {
        try {
            context.startActivity(fallback)
        } catch (e: ActivityNotFoundException) {
        } catch (e: SecurityException) {
        }
    }
}

// Stand-in for Google sign-in (a Google ID token through Credential Manager or Play services):
// the Google ID library and the app's OAuth client id are not available here, so a Google
// sign-in never starts. start answers false ("not available"), no credential is ever delivered
// and nothing is signed in.
package app.auth.google

import analytics.AuthAnalytics
import kotlinx.coroutines.CoroutineScope

/** The credential a Google sign-in would hand back (its ID token). Never made by this stand-in. */
class GoogleIdCredential(val idToken: String)

class GoogleSignInController {
    /**
     * Would show the Google account picker and pass the picked account's credential to
     * [onCredential]. Always false: Google sign-in is not available, so none of the callbacks run.
     */
    fun start(
        scope: CoroutineScope,
        onCredential: (GoogleIdCredential) -> Unit,
        beginLogin: Any,
        tracker: AuthAnalytics?,
        onStarted: () -> Unit,
        onCancel: () -> Unit,
    ): Boolean = false

    /** Stops a running sign-in; none ever runs. */
    fun cancel() {}

    /** As [cancel]. */
    fun stop() = cancel()
}

/**
 * How a Google sign-in ended, as a login screen's event flow carries it. This stand-in never
 * makes a [Success]; the screens still handle one.
 */
sealed class GoogleLoginOutcome {
    class Success(val credential: GoogleIdCredential) : GoogleLoginOutcome()
    class Failure(val error: Throwable?) : GoogleLoginOutcome()
    object Cancelled : GoogleLoginOutcome()
}

/** Ends the sign-in that [outcome] reports (nothing stays running) and hands it to [onOutcome]. */
fun GoogleSignInController.acceptOutcome(outcome: GoogleLoginOutcome, onOutcome: (GoogleLoginOutcome) -> Unit) {
    cancel()
    onOutcome(outcome)
}

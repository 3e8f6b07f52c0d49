/*
 * Runs one SSO login attempt as a suspend function and checks after each step that it still owns
 * the session. Ownership means its generation equals SessionLock.timestamp and the download
 * callbacks' active attempt is still this attempt. It resolves the provider, requests a token,
 * runs SsoAuthenticationTask on the callbacks' dispatcher for a successful token, and passes the
 * result to an SsoCompletion under the lock. The stage reference records the last completed step
 * for failure records, and the finally block clears the shared request fields only while this
 * attempt still owns them.
 */
package app.account

import app.auth.AuthResult
import app.auth.AuthSuccess
import app.bridge.ReplyHandler
import app.callback.SsoCompletion
import app.entity.AuthStatus
import app.entity.SessionAuthResult
import app.errors.LinkErrors
import app.link.SsoLinkCallback
import app.login.SessionLock
import app.sso.SsoAuthenticationTask
import com.pelnetec.talnenia.tools.download.DownloadCallbacks
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext

class SsoLoginFlow(
    private val generation: Long,
    private val providerResult: Result<SsoProvider>,
    private val stage: Ref.ObjectRef<String>,
    private val requestToken: suspend () -> AuthResult,
    private val requestState: DownloadCallbacks,
    private val attempt: Any?,
    private val callback: SsoLinkCallback?,
    private val onCompleted: () -> Unit,
    private val onOutcome: (LoginResult) -> Unit,
) {
    suspend fun run() {
        try {
            // A newer login has already bumped the timestamp, so this attempt is stale before it
            // starts.
            if (synchronized(SessionLock.lock) { SessionLock.timestamp != generation }) {
                return
            }

            // A failed provider result is rethrown here and handled by the catch clauses below,
            // with stage still at its earlier value.
            val provider = providerResult.getOrThrow()
            stage.element = "provider"

            val authentication = requestToken()
            stage.element = "authentication"

            // A newer attempt or login generation has taken over in the meantime.
            if (requestState.activeAttempt !== attempt ||
                synchronized(SessionLock.lock) { SessionLock.timestamp != generation }
            ) {
                return
            }

            // A non-success authentication skips the server step and leaves result null, which the
            // completion still receives.
            val result: SessionAuthResult? = if (authentication is AuthSuccess) {
                withContext(
                    requestState.dispatcher as CoroutineDispatcher,
                    SsoAuthenticationTask(provider, authentication, callback, null, 5),
                )
            } else {
                null
            }

            // Only ownership is checked here, because the generation is checked again under the
            // lock just before completing.
            if (requestState.activeAttempt !== attempt || result?.status == AuthStatus.Cancelled) {
                return
            }

            val completion = SsoCompletion(
                authentication,
                result,
                callback,
                requestState,
                onCompleted,
                onOutcome,
                provider,
                generation,
                1,
            )
            // Checking and completing inside one lock means no newer login can bump the timestamp
            // between the check and the completion.
            synchronized(SessionLock.lock) {
                if (SessionLock.timestamp == generation) {
                    completion.invoke()
                }
            }
        } catch (e: CancellationException) {
            val linkCallback = callback

            // A timeout is recorded as a failure at the current stage, while other cancellations
            // only finish the callback. Either way the exception is rethrown so cancellation keeps
            // propagating.
            if (e is TimeoutCancellationException) {
                linkCallback?.let {
                    it.recorder.record(it, "failure", LinkErrors.create(stage.element, "wdauth", e))
                }
            } else {
                linkCallback?.finish()
            }

            throw e
        } catch (e: Exception) {
            callback?.let {
                it.recorder.record(it, "failure", LinkErrors.create(stage.element, "wdauth", e))
            }

            // For an attempt that is owned and current, a pending reply gets a server_error
            // answer. The listener then receives a LoginResult with mostly null fields and this
            // generation.
            if (requestState.activeAttempt === attempt) {
                synchronized(SessionLock.lock) {
                    if (SessionLock.timestamp == generation) {
                        (requestState.pendingReply as ReplyHandler?)?.reply(null, "server_error")
                        clearRequest()
                        onCompleted()
                        onOutcome(LoginResult(null, null, 0L, generation, null))
                    }
                }
            }
        } finally {
            // This runs after every exit, including the early returns. With a non-null attempt, a
            // request already cleared by the catch leaves activeAttempt null, so nothing is
            // repeated.
            if (requestState.activeAttempt === attempt) {
                callback?.finish()
                clearRequest()
                onCompleted()
            }
        }
    }

    /**
     * Resets every per-attempt field of the shared callbacks and marks them inactive, which
     * releases ownership for the next attempt.
     */
    private fun clearRequest() {
        requestState.pendingRequest = null
        requestState.activeAttempt = null
        requestState.pendingReply = null
        requestState.pendingSource = null
        requestState.setActive(false)
    }
}

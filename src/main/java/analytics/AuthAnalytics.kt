package analytics

import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * One visit of an auth screen: whether its entry was shown, and the login attempts begun on it.
 * Every attempt is reported once (success, failure or cancelled); after [closed] no attempt is
 * tracked any more.
 */
class AuthAnalytics(val screen: AuthScreen) {
    /** Ties the events of one visit together. */
    val sessionId: String = UUID.randomUUID().toString()
    val lock = ReentrantLock()
    var entryShown = false
    var closed = false

    /** Attempts begun and not yet reported. */
    val pending = ArrayList<AuthAttempt>()

    /** Logs [event] with the screen and session id followed by [params]. */
    fun track(event: String, params: Map<String, String?>) {
        val all = LinkedHashMap<String, String?>()
        all["screen"] = screen.value
        all["session_id"] = sessionId
        all.putAll(params)
        Analytics.logEvent(event, *all.flatMap { listOf(it.key, it.value) }.toTypedArray())
    }

    /** Begins an attempt with [method], prompted by [source] ([detail] is not tracked). */
    fun beginAttempt(method: LoginMethod, source: PromptSource, @Suppress("UNUSED_PARAMETER") detail: Any?): AuthAttempt {
        val attempt = AuthAttempt(this, method, source)
        lock.withLock {
            if (!closed) {
                pending.add(attempt)
                track("V2_Auth_Attempt_Start", mapOf("method" to method.value, "source" to source.value))
            }
        }
        return attempt
    }

    /** Reports how [request] ended; an attempt that already ended (or began after close) is ignored. */
    fun finish(request: AuthAttempt, outcome: String, error: AuthErrorInfo?) {
        lock.withLock {
            if (!pending.remove(request)) return
            track(
                "V2_Auth_Attempt_Result",
                mapOf(
                    "method" to request.method.value,
                    "source" to request.source.value,
                    "outcome" to outcome,
                    "error_stage" to error?.stage,
                    "error_category" to error?.category,
                    "error_code" to error?.errorCode,
                ),
            )
        }
    }

    /** Same as [finish]; the form attempts report through. */
    fun report(attempt: AuthAttempt, outcome: String, error: AuthErrorInfo?) = finish(attempt, outcome, error)
}

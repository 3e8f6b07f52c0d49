package support

import app.logging.EventLogger
import java.util.UUID

/** One login attempt, from [begin] on: where it started and when (elapsed-realtime millis). */
class LoginAttempt(val id: String, val source: LoginSource, val startedAt: Long) {
    /** Milliseconds since the attempt began. */
    fun elapsedMillis(): Long = android.os.SystemClock.elapsedRealtime() - startedAt
}

/** Starts login attempts and logs their start, so the steps of one attempt can be told apart. */
object LoginTracker {
    fun begin(source: LoginSource): LoginAttempt {
        val attempt = LoginAttempt(UUID.randomUUID().toString(), source, android.os.SystemClock.elapsedRealtime())
        EventLogger.info("[LOGIN] attempt=" + attempt.id + " source=" + source, "LoginTracker")
        return attempt
    }
}

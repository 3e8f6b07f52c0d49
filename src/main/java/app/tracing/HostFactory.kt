package app.tracing

import android.os.SystemClock
import app.diagnostics.FailureCause
import app.status.ResultStatus
import v9.Logger2

/** Who runs a traced login session step. */
enum class Role { COORDINATOR }

/** The step of a login session: the token candidate is prepared, then the device check commits it. */
enum class Phase { CANDIDATE, DEVICE_CHECK }

/** Why a device check (or the device list of a pending login) was started: first run, or a retry by the user. */
enum class CheckCause { INITIAL, RETRY }

/** The results a traced step records. */
enum class Outcome { ACCEPTED, SUPERSEDED, FAILED, DELIVERED }

/**
 * One traced step of a login session. Every record is written to the log with the step's role,
 * phase, cause and the time since it was opened. A step ends once (complete, fail or abandon);
 * records after its end are dropped.
 */
class TraceHost internal constructor(val role: Role, val phase: Phase, val cause: CheckCause) {
    private val openedAt = SystemClock.elapsedRealtime()
    private var ended = false

    private fun write(event: String, detail: String?) {
        val elapsed = SystemClock.elapsedRealtime() - openedAt
        val line = "role=$role phase=$phase cause=$cause $event elapsedMs=$elapsed" + (detail?.let { " $it" } ?: "")
        Logger2.info(TAG, line)
    }

    /** Records an outcome of the step without ending it. */
    @Synchronized
    fun mark(outcome: Outcome) {
        if (ended) return
        write("outcome=$outcome", null)
    }

    /** Records a failure of the step with its [status] and [cause]. */
    @Synchronized
    fun fail(status: ResultStatus, outcome: Outcome, cause: FailureCause) {
        if (ended) return
        ended = true
        write("status=$status outcome=$outcome", cause.toString())
    }

    /** Ends the step with its final [outcome]. */
    @Synchronized
    fun complete(outcome: Outcome) {
        if (ended) return
        ended = true
        write("complete outcome=$outcome", null)
    }

    /** Ends the step without an outcome: it was given up. */
    @Synchronized
    fun abandon() {
        if (ended) return
        ended = true
        write("abandoned", null)
    }

    private companion object {
        const val TAG = "LoginTrace"
    }
}

/** Opens traced steps of login sessions. */
object HostFactory {
    fun open(role: Role, phase: Phase, cause: CheckCause): TraceHost = TraceHost(role, phase, cause).also {
        Logger2.info("LoginTrace", "role=$role phase=$phase cause=$cause open")
    }
}

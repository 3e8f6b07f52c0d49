/*
 * Guards and times work for several uses through one set of fields, owner, value and mark, whose
 * meaning depends on the constructor. A clock and an interval drive throttle, two velocity
 * trackers take packed x and y samples, and a user scope with an optional runner decides whether a
 * trial is still active. For the ticket methods, owner is the lock, value is the current user id
 * and mark is the version. A ticket is stamped with mark when created and is accepted later only
 * while the user and mark are unchanged.
 */
package drm

import app.tts4.CurrentTimeSource
import app.tts4.Verdict
import app.vault.UserScope
import drm.UserResourceRef as ActivationTicket
import androidx.compose.ui.input.pointer.util.VelocityTracker1D
import java.util.concurrent.CancellationException

class TrialGate {
    /**
     * Used as the lock, the clock, the x tracker or the user scope, depending on the constructor.
     */
    @JvmField val owner: Any
    /**
     * Holds the current user id, the last accepted time, the y tracker or the runner.
     */
    @JvmField var value: Any? = null
    /**
     * Holds the ticket version or epoch, or the minimum interval in clock units.
     */
    @JvmField var mark: Long = 0L

    /** For the raw-event reader (see TrialGatePending.kt). */
    internal constructor(owner: Any, value: Any?, mark: Long) {
        this.owner = owner
        this.value = value
        this.mark = mark
    }

    /**
     * Variant 1 throttles at 1000 using CurrentTimeSource, and variant 2 sets up the trackers used
     * by recordSample; any other variant leaves value null, so createTicket returns null until a
     * user id is set.
     */
    constructor(variant: Int) {
        when (variant) {
            1 -> {
                mark = 1000L
                owner = CurrentTimeSource
            }
            2 -> {
                // Each axis gets its own tracker, and both use the same strategy (Lsq2, the
                // tracker's default).
                owner = VelocityTracker1D(false)
                value = VelocityTracker1D(false)
            }
            else -> owner = Any()
        }
    }

    constructor(interval: Long, clock: Function0<*>) {
        mark = interval
        owner = clock
    }

    /**
     * A null runner counts as ready in isTrialActive.
     */
    constructor(owner: UserScope, runner: EpochBlockingRunner?, epoch: Long) {
        this.owner = owner
        value = runner
        mark = epoch
    }

    // x is packed in the high 32 bits, y in the low 32 bits
    fun recordSample(elapsed: Long, packed: Long) {
        (owner as VelocityTracker1D).addDataPoint(elapsed, Float.fromBits((packed shr 32).toInt()))
        (value as VelocityTracker1D).addDataPoint(elapsed, Float.fromBits((packed and 0xffffffffL).toInt()))
    }

    fun createTicket(resourceId: String, kind: String, artifactId: String, contextKey: String?): ActivationTicket? {
        val ticket: ActivationTicket?
        synchronized(owner) {
            val userId = value as String?
            ticket = if (userId != null) {
                // The ticket takes the current mark as its version, so a later change to mark
                // makes the ticket stale.
                ActivationTicket(userId, mark, resourceId, kind, artifactId, contextKey)
            } else {
                null
            }
        }
        return ticket
    }

    // Refuses while no more than [mark] has passed since the last accepted call
    @Synchronized
    fun throttle(): Verdict {
        // Example with mark 1000: if the last accepted time is 5000, a call at 5800 has elapsed
        // 800 and is refused; a call at 6200 is accepted and stores 6200. The first call has
        // elapsed null and is always accepted.
        val now = ((owner as Function0<*>).invoke() as Number).toLong()
        val last = value as Long?
        val elapsed: Long? = if (last != null) now - last else null
        if (elapsed != null && elapsed <= mark) {
            return Verdict(false, elapsed)
        }
        // Refused calls leave value as it is, so the window always starts at the last accepted
        // call.
        value = now
        return Verdict(true, elapsed)
    }

    fun isTrialActive(): Boolean {
        if ((owner as UserScope).isCurrent()) {
            val runner = value as EpochBlockingRunner?
            if (runner == null || runner.isReady()) {
                return true
            }
        }
        return false
    }

    fun ensureActive() {
        if (!isTrialActive()) {
            // CancellationException lets coroutine callers treat a superseded trial as
            // cancellation rather than as an error.
            throw CancellationException("trial purchase superseded")
        }
    }

    fun runIfUser(user: String, function: () -> Any?): Any? {
        val result: Any?
        synchronized(owner) {
            // A null result can mean either a different user or a function that returned null.
            result = if ((value as String?) == user) function() else null
        }
        return result
    }

    // Runs [complete] only if the ticket still belongs to the current user and epoch
    // and [current] still reports the ticket's artifact
    fun completeIfCurrent(
        ticket: ActivationTicket,
        current: () -> Any?,
        complete: () -> Any?
    ): Boolean {
        var completed: Boolean
        synchronized(owner) {
            val sameUser = (value as String?) == ticket.userId
            completed = false
            if (sameUser && mark == ticket.version) {
                val state = current()
                // Both the artifact id and the context key must be equal, and a null context key
                // matches only null.
                if (state == Pair(ticket.artifactId, ticket.contextKey)) {
                    // The callback runs while the lock is held, so the user and the version cannot
                    // change before it finishes.
                    complete()
                    completed = true
                }
            }
        }
        return completed
    }

    fun runIfTicketValid(
        ticket: ActivationTicket,
        action: () -> Any?
    ): Boolean {
        var ran: Boolean
        synchronized(owner) {
            // This is the same check as completeIfCurrent, without comparing the artifact state.
            if ((value as String?) == ticket.userId && mark == ticket.version) {
                action()
                ran = true
            } else {
                ran = false
            }
        }
        return ran
    }
}

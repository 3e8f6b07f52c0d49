package app.activation

import app.vault.SessionGuard
import java.util.concurrent.locks.ReentrantLock

/**
 * Guards the activation of a login: [generation] is the id of the newest login preparation, and a
 * prepared login may be delivered only while its own generation still equals it. Both the state
 * of a prepared login and [generation] are read and written under [lock], so a check never sees a
 * half-cancelled or half-replaced login. The lock is the session's own [SessionGuard.lock], which
 * the device manager screen takes for the same state.
 */
object ActivationGate {
    @JvmField
    val lock: ReentrantLock = SessionGuard.lock

    @JvmField
    @Volatile
    var generation: Long? = null
}

package app.vault

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The guard of the signed-in session. [lock] is held while the session is read or changed, so a user
 * id read together with the counters is one consistent state. [generation] goes up each time the
 * signed-in account changes; [signal] goes up each time the current session is ended. A [UserScope]
 * holds both as they were when it was made, and is current only while both are unchanged.
 */
object SessionGuard {
    @JvmField
    val lock = ReentrantLock()

    @JvmField
    @Volatile
    var generation: Long = 0L

    @JvmField
    @Volatile
    var signal: Long = 0L

    /** The access tokens of logins that are prepared but not yet activated (read and written under [lock]). */
    @JvmField
    val pendingTokens: MutableSet<String> = HashSet()

    /** Runs [block] while holding [lock]. */
    inline fun <T> runLocked(block: () -> T): T = lock.withLock(block)
}

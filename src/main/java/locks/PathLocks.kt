package locks

import java.util.concurrent.ConcurrentHashMap

/** One lock per path, so work on the same path runs one at a time while other paths go on in parallel. */
object PathLocks {
    private val locks = ConcurrentHashMap<String, Any>()

    fun <T> runLocked(path: String, block: () -> T): T {
        val lock = locks.computeIfAbsent(path) { Any() }
        return synchronized(lock) { block() }
    }
}

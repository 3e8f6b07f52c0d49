/*
 * Passes log calls to Callbacks.interceptor as level name, tag, throwable and message, only while
 * this instance is Callbacks.listener and an interceptor is set; isLoggable accepts every level.
 */
package app.cysatia

import app.logging.Logger2
import app.logging.LogLevel2

class KmmLogger : Logger2() {
    private val reentrancyGuard = ThreadLocal<Boolean>()

    override fun isLoggable(priority: LogLevel2, tag: String?): Boolean = true

    override fun log(priority: LogLevel2, tag: String?, t: Throwable?, msg: String?) {
        if (Callbacks.listener !== this) {
            return
        }
        // Stops recursion when the interceptor logs on this thread; runCatching keeps interceptor
        // exceptions from skipping the guard removal.
        if (reentrancyGuard.get() == true) {
            return
        }
        val interceptor = Callbacks.interceptor ?: return
        reentrancyGuard.set(true)
        runCatching {
            interceptor.invoke(priority.name, tag, t, msg)
        }
        reentrancyGuard.remove()
    }
}

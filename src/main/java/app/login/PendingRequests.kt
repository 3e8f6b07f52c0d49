/*
 * Holds AuthAttempt callbacks by key, in insertion order, as shared state.
 */
package app.login

import analytics.AuthAttempt
import java.util.LinkedHashMap

object PendingRequests {
    @JvmField
    val callbacks: LinkedHashMap<String, AuthAttempt> = LinkedHashMap()

    @JvmStatic
    fun cancel(key: String?, shouldCancel: Boolean) {
        val attempt: AuthAttempt? = callbacks.remove(key)
        if (attempt != null && shouldCancel) {
            attempt.cancel()
        }
    }
}

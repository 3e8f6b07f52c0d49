/*
 * Boxes SystemClock.elapsedRealtime(), milliseconds since boot including deep sleep, as Any.
 */
package app.diagnostics2

import android.os.SystemClock

internal class ElapsedRealtime : () -> Any {
    override fun invoke(): Any = SystemClock.elapsedRealtime()

    companion object {
        @JvmField
        val instance = ElapsedRealtime()
    }
}

/*
 * Wraps SystemClock.elapsedRealtime() as Any; without @JvmField, Java reaches instance through a
 * getter.
 */
package app.diagnostics2

import android.os.SystemClock

/** Monotonic milliseconds. */
internal class ElapsedRealtimeSource : () -> Any {
    override fun invoke(): Any = SystemClock.elapsedRealtime()

    companion object {
        val instance = ElapsedRealtimeSource()
    }
}

/*
 * Callable object that returns SystemClock.elapsedRealtime, the milliseconds since boot, on each
 * call.
 */
package app.util9

import android.os.SystemClock

internal object ElapsedRealtimeFunction : () -> Long by {SystemClock.elapsedRealtime()}

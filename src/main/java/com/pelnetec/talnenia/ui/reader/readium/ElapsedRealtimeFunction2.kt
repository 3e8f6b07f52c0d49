/*
 * Supplies the device's elapsed uptime in milliseconds, sleep included, as a function.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.os.SystemClock

object ElapsedRealtimeFunction2 : () -> Long {
    override operator fun invoke(): Long = SystemClock.elapsedRealtime()
}

/*
 * Supplies milliseconds since boot, excluding deep sleep, from SystemClock.uptimeMillis.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.os.SystemClock

private object UptimeMillisSource : () -> Long {
    override fun invoke(): Long = SystemClock.uptimeMillis()
}

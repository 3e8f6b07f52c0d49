package com.pelnetec.talnenia.drm

import android.os.SystemClock

/** The renew gate's throttle clock: milliseconds since boot, so wall-clock changes don't skew it. */
internal object RenewGateClock : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}

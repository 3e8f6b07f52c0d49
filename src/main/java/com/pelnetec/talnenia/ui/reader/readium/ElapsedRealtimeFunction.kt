/*
 * Exposes SystemClock.elapsedRealtime as a () -> Long function value, shared through
 * elapsedRealtimeRef.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.os.SystemClock

class ElapsedRealtimeFunction : () -> Long {

    override fun invoke(): Long = SystemClock.elapsedRealtime()

    companion object {

        val elapsedRealtimeRef: ElapsedRealtimeFunction = ElapsedRealtimeFunction()
    }
}

/*
 * Collects timing for a progress write-back: a start time fixed at construction, four mark fields
 * left at -1 until set, and a page source, which snapshot packs into a ProgressWriteBackTiming.
 */
package com.pelnetec.talnenia.ui.reader.readium

class ResourceTiming {
    var pageSource: LegacyTextReadTiming? = null

    private val startNanos: Long = now()
    private var lastMarkNanos: Long = startNanos
    var firstMarkNanos: Long = -1L
    var secondMarkNanos: Long = -1L
    var thirdMarkNanos: Long = -1L
    var fourthMarkNanos: Long = -1L

    fun snapshot(result: ProgressSaveResult): ProgressWriteBackTiming {
        val totalMs = (now() - startNanos).let { if (it >= 0L) it else 0L }
        return ProgressWriteBackTiming(
            result,
            totalMs,
            firstMarkNanos,
            secondMarkNanos,
            pageSource,
            thirdMarkNanos,
            fourthMarkNanos
        )
    }

    /**
     * Returns the time since the previous call, or since construction, and advances the mark; if
     * the clock reads earlier, it reports 0.
     */
    fun elapsedSinceLast(): Long {
        val currentNanos = now()
        val value = currentNanos - lastMarkNanos
        lastMarkNanos = currentNanos
        return if (value >= 0L) value else 0L
    }

    private fun now(): Long = ElapsedRealtimeFunction.elapsedRealtimeRef.invoke()
}

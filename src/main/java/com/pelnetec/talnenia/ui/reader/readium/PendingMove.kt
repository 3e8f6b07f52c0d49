package com.pelnetec.talnenia.ui.reader.readium

/**
 * A target position with the time of its event in milliseconds.
 */
data class PendingMove(
    val point: LocatorPosition,
    val eventTimeMs: Long,
)

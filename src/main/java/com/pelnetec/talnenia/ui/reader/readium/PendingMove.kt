/*
 * Pairs a Point2 with an event time in milliseconds.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class PendingMove(
    val point: Point2,
    val eventTimeMs: Long,
)

/*
 * Carries one drag sample's edge, point, viewport, density and time, plus layout and turn-state
 * flags.
 */
package com.pelnetec.talnenia.ui.reader.readium

internal data class DragInput(
    val endpoint: ScrollEdge,
    val point: Point2,
    val viewport: Size,
    val hasAdjacentColumn: Boolean,
    val isTurnInFlight: Boolean,
    val isSupportedLayout: Boolean,
    val density: Float,
    val eventTimeMs: Long,
)

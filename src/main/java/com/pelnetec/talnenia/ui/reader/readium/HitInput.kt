/*
 * Groups a point, start and end handle rectangles and density into one value.
 */
package com.pelnetec.talnenia.ui.reader.readium

internal data class HitInput(
    val point: Point2,
    val startHandle: SelectionCssRect,
    val endHandle: SelectionCssRect,
    val density: Float,
)

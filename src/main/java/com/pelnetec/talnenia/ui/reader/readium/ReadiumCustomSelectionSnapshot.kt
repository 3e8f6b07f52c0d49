/*
 * Immutable record of one custom selection reading: the text with optional surrounding and
 * paragraph context, and handle and visible rectangles as SelectionCssRect. It also holds
 * caret-boundary and column flags, scroll, page width and pixel ratio, and which endpoint is
 * dragged, if any.
 */
package com.pelnetec.talnenia.ui.reader.readium

internal data class ReadiumCustomSelectionSnapshot(
    val generation: Int,
    val sequence: Int,
    val href: String,
    val selectedText: String,
    val textBefore: String?,
    val textAfter: String?,
    val startHandle: SelectionCssRect,
    val endHandle: SelectionCssRect,
    val visibleRects: List<SelectionCssRect>,
    val isWebHighlightPainted: Boolean,
    val isAtLastSelectableCaret: Boolean,
    val hasNextColumn: Boolean,
    val isAtFirstSelectableCaret: Boolean,
    val hasPreviousColumn: Boolean,
    val scrollX: Float,
    val pageWidth: Float,
    val devicePixelRatio: Float,
    val draggedEndpoint: ScrollEdge?,
    val paragraphText: String?,
)

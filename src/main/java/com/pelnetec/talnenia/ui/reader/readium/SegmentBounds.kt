package com.pelnetec.talnenia.ui.reader.readium

/**
 * The text just [before] and just [after] a selected segment, as taken around it for context.
 */
data class SegmentBounds(
    val before: String,
    val after: String,
)

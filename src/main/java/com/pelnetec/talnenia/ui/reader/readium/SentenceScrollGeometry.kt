/*
 * Immutable pixel snapshot of a sentence's head and tail lines, scroll range and viewport, plus
 * neighbouring-resource flags.
 */
package com.pelnetec.talnenia.ui.reader.readium

internal data class SentenceScrollGeometry(
    val href: String,
    val headLineTopPx: Int,
    val tailLineTopPx: Int,
    val scrollYPx: Int,
    val maxScrollYPx: Int,
    val viewportHeightPx: Int,
    val resourceTopInViewportPx: Int,
    val hasPreviousResource: Boolean,
    val hasNextResource: Boolean,
)

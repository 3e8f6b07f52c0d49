/*
 * Immutable pair of page index and href, equal when both match.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class FixedPageRenderTarget(
    val index: Int,
    val href:  String,
)

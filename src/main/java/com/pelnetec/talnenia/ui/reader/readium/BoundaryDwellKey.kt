/*
 * Key identifying one boundary dwell by generation, edge and column offset.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class BoundaryDwellKey(
    val generation: Int,
    val endpoint: ScrollEdge,
    val columnScrollX: Int
)

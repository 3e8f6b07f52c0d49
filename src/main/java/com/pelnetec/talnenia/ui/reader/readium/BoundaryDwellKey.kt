package com.pelnetec.talnenia.ui.reader.readium

/**
 * Equality covers all three fields, so a new generation or scroll position gives a distinct key.
 */
private data class BoundaryDwellKey(
    val generation: Int,
    val endpoint: DragEndpoint,
    val columnScrollX: Int
)

package com.pelnetec.talnenia.ui.reader.readium

/**
 * Per-page metadata. As a data class, equality compares every field, including the anchors set.
 */
data class PageInfo(
    val index: Int,
    val width: Double,
    val height: Double,
    val anchors: Set<Any?>,
    val title: String
)

package com.pelnetec.talnenia.ui.reader.readium

/**
 * One repair of a chapter's saved scroll offset: the offset that was found stale and the one the
 * reader moved to instead. [ReaderScrollOffsetRepairSummary] keeps the last one.
 */
data class ScrollOffsetRepair(
    val href: String,
    val staleOffset: Int,
    val repairedOffset: Int,
)

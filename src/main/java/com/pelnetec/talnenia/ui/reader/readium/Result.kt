package com.pelnetec.talnenia.ui.reader.readium

/** Per-chapter page and character counts, with flags for cached counts. */
data class Result(
    val chapterPageCounts: IntArray,
    val chapterCharCounts: IntArray,
    /** True when cached page counts were used. */
    val usedCachedPageCounts: Boolean,
    /** True when cached character counts were used. */
    val usedCachedCharCounts: Boolean,
    val diagnostics: ChapterLoadDiagnostics,
)

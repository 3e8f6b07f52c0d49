/*
 * Holds, as an immutable value with generated equality and copy, chapter counts, a first failure
 * index with its stage, and readiness flags.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class ChapterLoadDiagnostics(
    val spineChapterCount: Int,
    val scanChapterCount: Int,
    val scannedFullSpine: Boolean,
    val firstFailedChapterIndex: Int,
    val failureStage: ChapterSourceKind,
    val charCountsReady: Boolean,
    val pageCountsReady: Boolean,
    val savedCharCountsSentinel: Boolean,
)

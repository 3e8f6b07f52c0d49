package com.pelnetec.talnenia.ui.reader.readium

/**
 * 进度写回耗时拆分。
 */
data class ProgressWriteBackTiming(
    val outcome: ProgressSaveResult,
    val totalMs: Long,
    val probeMs: Long,
    val dispatchMs: Long,
    val text: LegacyTextReadTiming?,
    val resolveMs: Long,
    val dbMs: Long,
)

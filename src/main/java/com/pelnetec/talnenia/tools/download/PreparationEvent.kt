package com.pelnetec.talnenia.tools.download

/** Result of preparing one request. */
data class PreparationEvent(
    val fileId: String,
    val session: DownloadSession3,
    val end: DownloadStatus,
    val error: Throwable? = null,
    val result: DownloadOutcome? = null
)

package com.pelnetec.talnenia.tools.download

/**
 * remainingBytes is nullable, so readers must handle a missing count.
 */
data class Request(
    val key: FileKey,
    val remainingBytes: Long?,
    val origin: DownloadMode,
    val groupId: String,
    val phase: DownloadState
)

package com.pelnetec.talnenia.tools.download

/**
 * remainingBytes is nullable, so readers must handle a missing count.
 */
data class Request(
    val key: FileKey,
    val remainingBytes: Long?,
    val origin: DownloadMode,
    val groupId: String,
    val phase: TaskState,
    /** When the request was registered; the scheduler starts the newest first. */
    val updatedAtMillis: Long = System.currentTimeMillis(),
)

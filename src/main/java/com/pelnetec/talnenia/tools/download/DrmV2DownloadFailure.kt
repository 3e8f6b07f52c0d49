package com.pelnetec.talnenia.tools.download

/**
 * Failure of a DRM v2 download: the failure [kind], the HTTP status if any, whether the disk
 * ran out of space, the retry count, whether the failure is final and the bytes written so far.
 */
data class DrmV2DownloadFailure(
    val kind: DownloadErrorType,
    val httpStatus: kotlin.Int? = null,
    val noSpace: Boolean = false,
    val retryCount: kotlin.Int = 0,
    val isFinal: kotlin.Boolean = true,
    val bytesWritten: kotlin.Long = 0L,
)

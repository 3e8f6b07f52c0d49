/*
 * Immutable progress value; toString prints it as "Snapshot" with the status, downloaded bytes and
 * total bytes.
 */
package com.pelnetec.talnenia.tools.download

import app.constants.DownloadState

/** 下载进度快照：状态、已下载字节数与总字节数。 */
data class DownloadSnapshot3(
    val status: DownloadState,
    val downloadedBytes: Long,
    val totalBytes: Long,
) {
    override fun toString(): String =
        "Snapshot(status=$status, downloadedBytes=$downloadedBytes, totalBytes=$totalBytes)"
}

package app.alipay

import app.shelf2.DownloadState
import app.shelf2.DownloadState2
import com.pelnetec.talnenia.constants.DownloadStatus

/**
 * The shelf's download state of a book from its download status (stored, or a live task's) and
 * what is known around it: a preparation running ([preparing]) or failed ([prepareFailed]), the
 * book file on disk ([fileExists]), the bytes done and in all, and an active task in the download
 * service ([taskActive]).
 *
 * A running or failed preparation decides first. A finished status counts only with the file on
 * disk or a live task, else the book is not downloaded; a waiting or running status without a
 * live task was interrupted and shows as paused. The percent is given whenever the total is known.
 */
fun DownloadStatus.toDownloadState(
    preparing: Boolean,
    prepareFailed: Boolean,
    fileExists: Boolean,
    downloadedBytes: Long,
    totalBytes: Long,
    taskActive: Boolean,
): DownloadState2 {
    val phase = when {
        preparing -> DownloadState.PREPARING
        prepareFailed -> DownloadState.ERROR
        else -> when (this) {
            DownloadStatus.COMPLETE, DownloadStatus.UPDATE ->
                if (fileExists || taskActive) DownloadState.COMPLETE else DownloadState.NOT_DOWNLOADED
            DownloadStatus.WAIT, DownloadStatus.QUEUE -> if (taskActive) DownloadState.WAIT else DownloadState.PAUSED
            DownloadStatus.BEGIN, DownloadStatus.DOWNLOADING -> if (taskActive) DownloadState.DOWNLOADING else DownloadState.PAUSED
            DownloadStatus.PAUSE -> DownloadState.PAUSED
            DownloadStatus.ERROR -> DownloadState.ERROR
            DownloadStatus.EMPTY, DownloadStatus.CANCEL -> DownloadState.NOT_DOWNLOADED
        }
    }
    val progress = if (totalBytes > 0L) {
        (downloadedBytes.coerceAtLeast(0L) * 100 / totalBytes).toInt().coerceIn(0, 100)
    } else {
        null
    }
    return DownloadState2(phase, progress)
}

/** As for [DownloadStatus], for the download service's status of a live task (same values). */
fun app.constants.DownloadState.toDownloadState(
    preparing: Boolean,
    prepareFailed: Boolean,
    fileExists: Boolean,
    downloadedBytes: Long,
    totalBytes: Long,
    taskActive: Boolean,
): DownloadState2 = DownloadStatus.valueOf(name)
    .toDownloadState(preparing, prepareFailed, fileExists, downloadedBytes, totalBytes, taskActive)

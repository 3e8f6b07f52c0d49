/*
 * Runs one of four repository actions on a download task, chosen by kind, and hands back that
 * action's result.
 */
package com.pelnetec.talnenia.tools.download

import app.constants.DownloadState
import app.sync3.FileDownloadRepository

/** Repository action on a download task; [kind] selects which action runs. */
class DownloadStateAction(
    val session: DownloadTask,
    private val kind: Int,
) : (FileDownloadRepository) -> Any? {

    override fun invoke(p1: FileDownloadRepository): Any? = when (kind) {
        0 -> DownloadService.DownloadBinder.persistTask(session, p1)
        1 -> DownloadService.DownloadBinder.syncTask(session, p1)
        2 -> {
            // A cancelled or stopped task is left unsaved and yields false, so it is never marked
            // COMPLETE.
            if (!session.cancelled && !session.stopped) {
                session.downloadInfo.state = DownloadState.COMPLETE
                p1.saveFileDownload(session.downloadInfo)
                true
            } else {
                false
            }
        }

        else -> {
            p1.saveFileDownload(session.downloadInfo)
            true
        }
    }
}

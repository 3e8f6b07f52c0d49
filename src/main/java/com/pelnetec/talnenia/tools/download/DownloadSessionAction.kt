package com.pelnetec.talnenia.tools.download

import entity.DownloadInfo
import app.sync3.FileDownloadRepository

/** Repository action on one download record; [kind] selects which action runs. */
class DownloadSessionAction(
    val session: DownloadInfo,
    private val kind: Int,
) : (FileDownloadRepository) -> Any? {

    /**
     * Kind 0 goes through the binder; every other kind saves the record directly.
     */
    override fun invoke(p1: FileDownloadRepository): Any? = when (kind) {
        0 -> DownloadService.DownloadBinder.applyToRepository(session, p1)
        else -> p1.saveFileDownload(session)
    }
}

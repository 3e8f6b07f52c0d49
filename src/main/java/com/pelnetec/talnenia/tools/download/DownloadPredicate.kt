/*
 * A single callable whose kind picks the action: 0 tests whether a task holds this exact entity,
 * and 1, 2 or any other value start, pause or remove that entity's download.
 */
package com.pelnetec.talnenia.tools.download

import entity.store.serializers.Timestamp2
import app.sync3.FileDownloadRepository

class DownloadPredicate(
    val entity: Timestamp2,
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(task: Any?): Any? = when (kind) {
        0 -> (task as DownloadTask).entity === entity
        1 -> DownloadService.DownloadBinder.startDownload(entity, task as FileDownloadRepository)
        2 -> DownloadService.DownloadBinder.pauseDownload(entity, task as FileDownloadRepository)
        else -> DownloadService.DownloadBinder.removeDownload(entity, task as FileDownloadRepository)
    }
}

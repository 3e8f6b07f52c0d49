package app.sync3

import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda2
import app.constants.DownloadState
import dbutil.TransactionUtils
import app.entity.DownloadTask
import entity.store.serializers.LicenseType
import app.resource.ResourceDownloadInfo
import app.vault.UserScope
import account.store.UserDbHelper
import userdata.FileDownloadRow
import app.userdata.TableListSupplier

class FileDownloadRepository(
    val ownerUserId: String,
    val store: UserDbHelper,
    val scope: UserScope
) {
    fun findFile(fileId: String): DownloadTask? = store.getFileDownload(fileId)

    fun findResource(resourceId: String, kind: LicenseType): ResourceDownloadInfo? =
        store.buildResourceDownload(resourceId, kind)

    fun saveFileDownload(entity: DownloadTask) {
        val queries = store.queries
        // fileId must be set; !! throws NullPointerException otherwise.
        val fileId = entity.fileId!!
        // REPLACE INTO replaces any row that collides on a unique key instead of failing. The row
        // fields must stay in the same order as the 14 listed columns. Status is stored by its
        // value.
        queries.driver.execute(
            -2080051839,
            "REPLACE INTO FileDownload(fileId, resourceId, resourceTypeId, md5, downloadStatus, fileType,\n    fileDir, fileName, downloadSize, fileSize, actualFileName, actualFileSize, createTime, lastUpdateTime)\nVALUES(?, ?, ?,?, ?,?, ?, ?,  ?, ?,?,?, ?,?)",
            FileDownloadRow(
                fileId,
                entity.resourceId,
                entity.resourceTypeId,
                entity.md5,
                entity.downloadStatus.value,
                entity.fileType,
                entity.fileDir,
                entity.fileName,
                entity.downloadSize,
                entity.fileSize,
                entity.actualFileName,
                entity.actualFileSize,
                entity.createTime,
                entity.lastUpdateTime
            )
        )
        // Uses the same identifier as the statement above, so queries on the affected tables are
        // notified after the write.
        queries.notifyQueries(-2080051839, TableListSupplier(queries, 13))
    }

    fun updateDownloadStatus(fileId: String, status: DownloadState) {
        // The status change runs inside a transaction on the same queries.
        TransactionUtils.transaction(store.queries, ReaderLambda2(store, status, fileId, 29))
    }
}

package app.sync3

import app.constants.DownloadState
import com.pelnetec.talnenia.constants.DownloadStatus
import com.pelnetec.talnenia.entity.DownloadDataEntity
import transactions.TransactionHelper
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

    /** The trial flag stored with the file: 1 for a trial file, 0 for a full one; null if unknown. */
    fun findTrialFlag(fileId: String): Long? = store.getFileInfo(fileId)?.trial

    fun saveFileDownload(entity: DownloadDataEntity) {
        val queries = store.dao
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

    /** Records [state] on the task's download record, in memory and in the table. */
    fun updateDownloadState(entity: DownloadDataEntity, state: DownloadState) {
        entity.downloadStatus = DownloadStatus.contentOf(state.value)
        updateStatus(entity.fileId!!, entity.downloadStatus)
    }

    /** Stores the finished download's record as COMPLETE; true once it is written. */
    fun updateDownloadSuccess(entity: DownloadDataEntity): Boolean {
        entity.downloadStatus = DownloadStatus.COMPLETE
        entity.lastUpdateTime = System.currentTimeMillis()
        saveFileDownload(entity)
        return true
    }

    fun updateStatus(fileId: String, status: DownloadStatus) {
        // The status change runs inside a transaction on the same queries; it also stamps
        // lastUpdateTime with the current time.
        val queries = store.dao
        TransactionHelper.inTransaction(queries) {
            queries.driver.execute(
                1044781525,
                "UPDATE FileDownload\nSET downloadStatus = ?, lastUpdateTime = ?\nWHERE fileId = ?"
            ) {
                bindString(1, status.value)
                bindLong(2, System.currentTimeMillis())
                bindString(3, fileId)
            }
            queries.notifyQueries(1044781525, TableListSupplier(queries, 13))
        }
    }
}

package app.userdata

import db.SqlStatement

/**
 * Binds the eleven placeholders of the completed-download update on FileDownload, in the statement's
 * order: fileDir, actualFileName, then [fileSize] for actualFileSize, downloadSize and fileSize,
 * lastUpdateTime, then the WHERE values fileId, resourceId, downloadStatus and the fileDir and
 * actualFileName the row held when it was read (nullable, matched with IS).
 */
class FileDownloadUpdateBinder(
    private val fileSize: Long,
    private val lastUpdateTime: Long,
    private val fileDir: String?,
    private val actualFileName: String?,
    private val fileId: String,
    private val resourceId: String?,
    private val downloadStatus: String?,
    private val oldFileDir: String?,
    private val oldActualFileName: String?,
) : (SqlStatement) -> Unit {
    override fun invoke(statement: SqlStatement) {
        statement.bindString(1, fileDir)
        statement.bindString(2, actualFileName)
        statement.bindLong(3, fileSize)
        statement.bindLong(4, fileSize)
        statement.bindLong(5, fileSize)
        statement.bindLong(6, lastUpdateTime)
        statement.bindString(7, fileId)
        statement.bindString(8, resourceId)
        statement.bindString(9, downloadStatus)
        statement.bindString(10, oldFileDir)
        statement.bindString(11, oldActualFileName)
    }
}

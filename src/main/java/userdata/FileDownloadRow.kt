/*
 * Holds one file download record and, when invoked with a prepared statement, binds its fourteen
 * values to parameters 1 to 14 in column order. Text fields go through bindString, and sizes and
 * times go through bindLong.
 */
package userdata

import db.SqlStatement

/**
 * Binds one FileDownload row, in column order: fileId, resourceId, resourceTypeId, md5,
 * downloadStatus, fileType, fileDir, fileName, downloadSize, fileSize, actualFileName,
 * actualFileSize, createTime, lastUpdateTime.
 */
class FileDownloadRow(
    private val fileId: String,
    private val resourceId: String,
    private val resourceTypeId: String,
    private val md5: String?,
    private val downloadStatus: String,
    private val fileType: String?,
    private val fileDir: String?,
    private val fileName: String?,
    private val downloadSize: Long,
    private val fileSize: Long,
    private val actualFileName: String?,
    private val actualFileSize: Long,
    private val createTime: Long,
    private val lastUpdateTime: Long
) : (SqlStatement) -> Unit {
    /**
     * Each index must match the column's position in the statement's SQL. Swapping two lines of
     * the same type still compiles, but it would store each value in the other's column.
     */
    override fun invoke(statement: SqlStatement) {
        statement.bindString(1, fileId)
        statement.bindString(2, resourceId)
        statement.bindString(3, resourceTypeId)
        statement.bindString(4, md5)
        statement.bindString(5, downloadStatus)
        statement.bindString(6, fileType)
        statement.bindString(7, fileDir)
        statement.bindString(8, fileName)
        // The three sizes and the two times are already Long, so they are bound as they are, with
        // no widening or conversion.
        statement.bindLong(9, downloadSize)
        statement.bindLong(10, fileSize)
        statement.bindString(11, actualFileName)
        statement.bindLong(12, actualFileSize)
        statement.bindLong(13, createTime)
        statement.bindLong(14, lastUpdateTime)
    }
}

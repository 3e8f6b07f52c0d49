/*
 * Holds one user file's nine values and, when invoked with a prepared statement, binds them to
 * parameters 1 to 9 in column order, strings with bindString and numbers with bindLong.
 */
package userdata

import db.SqlStatement

/**
 * Binds one UserFileInfo row, in column order: fileId, resourceId, fileName, fileType, trial, md5,
 * fileFormatVersion, actualFileSize, fileSize.
 */
class UserFileInfoBinder(
    private val fileId: String,
    private val resourceId: String,
    private val fileName: String?,
    private val fileType: String?,
    private val trial: Long,
    private val md5: String?,
    private val fileFormatVersion: Int,
    private val actualFileSize: Long,
    private val fileSize: Long
) : (SqlStatement) -> Unit {
    override fun invoke(statement: SqlStatement) {
        statement.bindString(1, fileId)
        statement.bindString(2, resourceId)
        statement.bindString(3, fileName)
        statement.bindString(4, fileType)
        statement.bindLong(5, trial)
        statement.bindString(6, md5)
        // fileFormatVersion is the only Int field here, so it alone needs toLong before bindLong.
        statement.bindLong(7, fileFormatVersion.toLong())
        statement.bindLong(8, actualFileSize)
        statement.bindLong(9, fileSize)
    }
}

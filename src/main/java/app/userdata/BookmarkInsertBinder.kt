package app.userdata

import db.SqlStatement

/**
 * Binds a Bookmark row for REPLACE INTO Bookmark(dataId, resourceId, tocTitle, summary,
 * filePosition, pagePath, firstWordOffset, dataStatus, versionCode, createTime, lastUpdateTime).
 * The time of the last change, [lastUpdateTime], is also the bookmark's version code.
 */
class BookmarkInsertBinder(
    private val dataId: String,
    private val resourceId: String,
    private val tocTitle: String?,
    private val summary: String?,
    private val filePosition: Int,
    private val pagePath: String,
    private val firstWordOffset: Int,
    private val dataStatus: Int,
    private val createTime: Long,
    private val lastUpdateTime: Long
) : (SqlStatement) -> Unit {
    override fun invoke(statement: SqlStatement) {
        statement.bindString(1, dataId)
        statement.bindString(2, resourceId)
        statement.bindString(3, tocTitle)
        statement.bindString(4, summary)
        statement.bindLong(5, filePosition.toLong())
        statement.bindString(6, pagePath)
        statement.bindLong(7, firstWordOffset.toLong())
        statement.bindLong(8, dataStatus.toLong())
        statement.bindLong(9, lastUpdateTime)
        statement.bindLong(10, createTime)
        statement.bindLong(11, lastUpdateTime)
    }
}

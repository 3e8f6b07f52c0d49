package app.userdata

import db.SqlStatement

/**
 * Binds UPDATE Bookmark SET resourceId=?, tocTitle=?, summary=?, filePosition=?, pagePath=?,
 * firstWordOffset=?, dataStatus=?, versionCode=?, lastUpdateTime=? WHERE dataId=?. The edit time
 * [updateTime] is both the new version code and the new lastUpdateTime.
 */
class BookmarkUpdateBinder(
    private val resourceId: String,
    private val tocTitle: String?,
    private val summary: String?,
    private val filePosition: Int,
    private val pagePath: String,
    private val firstWordOffset: Int,
    private val dataStatus: Int,
    private val updateTime: Long,
    private val dataId: String
) : (SqlStatement) -> Unit {
    override fun invoke(statement: SqlStatement) {
        statement.bindString(1, resourceId)
        statement.bindString(2, tocTitle)
        statement.bindString(3, summary)
        statement.bindLong(4, filePosition.toLong())
        statement.bindString(5, pagePath)
        statement.bindLong(6, firstWordOffset.toLong())
        statement.bindLong(7, dataStatus.toLong())
        statement.bindLong(8, updateTime)
        statement.bindLong(9, updateTime)
        statement.bindString(10, dataId)
    }
}

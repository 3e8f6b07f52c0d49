package binding

import db.SqlStatement

/**
 * Binds one BookSearchHistory row in the column order of its REPLACE statement: searchId,
 * keywords, resourceId, createTime, updateTime.
 */
fun HistoryBinder(
    createTime: Long,
    updateTime: Long,
    searchId: String,
    keywords: String,
    resourceId: String,
): (SqlStatement) -> Unit = { statement ->
    statement.bindString(1, searchId)
    statement.bindString(2, keywords)
    statement.bindString(3, resourceId)
    statement.bindLong(4, createTime)
    statement.bindLong(5, updateTime)
}

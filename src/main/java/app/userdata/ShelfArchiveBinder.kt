/*
 * Returns a binder that writes six archive fields into statement parameters 1 to 6 in declaration
 * order.
 */
package app.userdata

import db.SqlStatement

/**
 * archiveStatus may be null; the ?. call then yields null, and that null is what bindLong receives
 * for parameter 6.
 */
fun ShelfArchiveBinder(
    archiveId: String,
    archiveName: String,
    startedAt: Long,
    lastOpenedAt: Long,
    readingTime: Long,
    archiveStatus: Int?,
): (SqlStatement) -> Unit = { statement ->
    statement.bindString(1, archiveId)
    statement.bindString(2, archiveName)
    statement.bindLong(3, startedAt)
    statement.bindLong(4, lastOpenedAt)
    statement.bindLong(5, readingTime)
    statement.bindLong(6, archiveStatus?.toLong())
}

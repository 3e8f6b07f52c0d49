/*
 * Returns a binder that writes eleven shelf-item fields into statement parameters 1 to 11 in
 * declaration order.
 */
package app.userdata

import db.SqlStatement

/**
 * Unlike ShelfItemBinder2, itemId here is a Long, and clientArchiveID and archivedAt are Ints. All
 * three are bound with bindLong, and each Int is widened with toLong, so its value and sign are
 * kept.
 */
fun ShelfItemRowBinder(
    itemId: Long,
    resourceId: String,
    resourceName: String,
    cover: String,
    status: Int,
    clientArchiveID: Int,
    sortOrder: Int,
    syncState: Int,
    addedAt: Long,
    updatedAt: Long,
    archivedAt: Int,
): (SqlStatement) -> Unit = { statement->
    statement.bindLong(1,itemId)
    statement.bindString(2,resourceId)
    statement.bindString(3,resourceName)
    statement.bindString(4,cover)
    statement.bindLong(5, status.toLong())
    statement.bindLong(6, clientArchiveID.toLong())
    statement.bindLong(7, sortOrder.toLong())
    statement.bindLong(8, syncState.toLong())
    statement.bindLong(9, addedAt)
    statement.bindLong(10, updatedAt)
    statement.bindLong(11, archivedAt.toLong())
}

/*
 * Returns a binder that fills 16 statement parameters from 15 arguments in declaration order,
 * widening each Int to Long.
 */
package app.userdata

import db.SqlStatement

/**
 * Parameter 14 has no matching argument and is always bound to the constant 1, so createdAt and
 * updatedAt land in slots 15 and 16. Adding or removing an argument before them shifts every later
 * slot.
 */
fun ShelfItemBinder2(
    shelfItemId: String,
    resourceId: String,
    title: String,
    authors: String,
    status: Int,
    clientArchiveId: String,
    sortIndex: Int,
    progress: Int,
    pinned: Int,
    categoryId: String,
    archiveName: String,
    coverPath: String,
    syncState: Int,
    createdAt: Long,
    updatedAt: Long
): (SqlStatement) -> Unit  = { statement->
   statement.bindString(1,shelfItemId)
   statement.bindString(2,resourceId)
   statement.bindString(3,title)
   statement.bindString(4,authors)
   statement.bindLong(5, status.toLong())
   statement.bindString(6,clientArchiveId)
   statement.bindLong(7, sortIndex.toLong())
   statement.bindLong(8, progress.toLong())
   statement.bindLong(9, pinned.toLong())
   statement.bindString(10,categoryId)
   statement.bindString(11,archiveName)
   statement.bindString(12,coverPath)
   statement.bindLong(13,syncState.toLong())
   statement.bindLong(14,1)
   statement.bindLong(15,createdAt)
   statement.bindLong(16,updatedAt)
}

/*
 * Returns a binder that writes id, resourceId and coverPath into statement parameters 1, 2 and 3,
 * in that order.
 */
package app.userdata

import db.SqlStatement

fun ResourceRowBinder(
    id: String,
    resourceId: Long,
    coverPath: String,
): (SqlStatement) -> Unit = { statement->
    statement.bindString(1,id)
    statement.bindLong(2,resourceId)
    statement.bindString(3,coverPath)
}

/*
 * Returns a binder that writes id, title and resourceId into statement parameters 1, 2 and 3.
 */
package app.userdata

import db.SqlStatement

fun ResourceNameBinder(
    id: String,
    title: String,
    resourceId: Long,
): (SqlStatement) -> Unit = { statement->
    statement.bindString(1,id)
    statement.bindString(2,title)
    statement.bindLong(3,resourceId)
}

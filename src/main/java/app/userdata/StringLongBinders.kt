/*
 * Binders for statements that take one text value and one number.
 */
package app.userdata

import db.SqlStatement

/**
 * Slot 2 is always the literal empty string rather than an argument, so number goes to slot 3.
 */
fun StringBlankLongBinder(
    text: String,
    number: Long,
): (SqlStatement) -> Unit = { statement->
    statement.bindString(1,text)
    statement.bindString(2,"")
    statement.bindLong(3,number)
}

/**
 * Same inputs without the fixed middle slot: text goes to slot 1 and number to slot 2.
 */
fun StringLongBinder(
    text: String,
    number: Long,
): (SqlStatement) -> Unit = { statement->
    statement.bindString(1,text)
    statement.bindLong(2,number)
}

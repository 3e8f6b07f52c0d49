/*
 * Binds eight constructor values plus a fixed zero to nine statement positions when invoked.
 * Because position 7 always receives 0, the two Ints land at positions 8 and 9.
 */
package app.adapters

import db.SqlStatement

class NineValueBinder(
    val firstLong: Long,
    val secondLong: Long,
    val firstString: String,
    val secondString: String,
    val thirdString: String,
    val lastLong: Long,
    val firstInt: Int,
    val secondInt: Int,
) : (SqlStatement) -> Unit {
    override fun invoke(statement: SqlStatement) {
        statement.bindLong(1, firstLong)
        statement.bindLong(2, secondLong)
        statement.bindString(3, firstString)
        statement.bindString(4, secondString)
        statement.bindString(5, thirdString)
        statement.bindLong(6, lastLong)
        // This is a constant zero, not taken from any property, so callers cannot vary this
        // position.
        statement.bindLong(7, 0)
        statement.bindLong(8, firstInt.toLong())
        statement.bindLong(9, secondInt.toLong())
    }
}

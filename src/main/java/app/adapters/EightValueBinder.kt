/*
 * Binds eight values to statement positions 1 through 8 when invoked, in constructor order. The
 * two Int properties are widened to Long first.
 */
package app.adapters

import db.SqlStatement

class EightValueBinder(
    val firstLong: Long,
    val firstString: String,
    val secondString: String,
    val firstInt: Int,
    val secondInt: Int,
    val thirdString: String,
    val nullableLong: Long?,
    val lastInt: Int,
) : (SqlStatement) -> Unit {
    override fun invoke(statement: SqlStatement) {
        statement.bindLong(1, firstLong)
        statement.bindString(2, firstString)
        statement.bindString(3, secondString)
        statement.bindLong(4, firstInt.toLong())
        statement.bindLong(5, secondInt.toLong())
        statement.bindString(6, thirdString)
        // nullableLong is passed through unchanged, so a null value reaches bindLong as it is.
        statement.bindLong(7, nullableLong)
        statement.bindLong(8, lastInt.toLong())
    }
}

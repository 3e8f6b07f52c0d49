/*
 * Binds two strings and then two longs to positions 1 to 4 when invoked. The bind order differs
 * from the constructor: kind and the longs come first in the constructor, yet the strings take
 * positions 1 and 2. Every kind value runs the same bind sequence.
 */
package app.adapters

import db.SqlStatement

class TwoStringsTwoLongsBinder(
    val kind: Int,
    val firstLong: Long,
    val secondLong: Long,
    val firstString: String,
    val secondString: String,
) : (SqlStatement) -> Unit {
    override fun invoke(statement: SqlStatement) {
        when (kind) {
            0 -> {
                statement.bindString(1, firstString)
                statement.bindString(2, secondString)
                statement.bindLong(3, firstLong)
                statement.bindLong(4, secondLong)
            }
            else -> {
                statement.bindString(1, firstString)
                statement.bindString(2, secondString)
                statement.bindLong(3, firstLong)
                statement.bindLong(4, secondLong)
            }
        }
    }
}

/*
 * Binds six numeric values to statement positions 1 through 6 in constructor order when invoked.
 * The three Int properties are widened to Long, so every position goes through bindLong.
 */
package app.adapters

import db.SqlStatement

class SixValueBinder(
    val firstLong: Long,
    val secondLong: Long,
    val firstInt: Int,
    val secondInt: Int,
    val thirdInt: Int,
    val lastLong: Long,
) : (SqlStatement) -> Unit {
    override fun invoke(statement: SqlStatement) {
        statement.bindLong(1, firstLong)
        statement.bindLong(2, secondLong)
        statement.bindLong(3, firstInt.toLong())
        statement.bindLong(4, secondInt.toLong())
        statement.bindLong(5, thirdInt.toLong())
        statement.bindLong(6, lastLong)
    }
}

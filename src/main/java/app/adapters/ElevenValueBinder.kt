/*
 * Binds eleven constructor values to statement positions 1 through 11 when the object is invoked
 * as a (SqlStatement) -> Unit. Each position matches the parameter's place in the constructor.
 * Reordering the properties or the SQL placeholders therefore means changing both together.
 */
package app.adapters

import db.SqlStatement

class ElevenValueBinder(
    val firstLong: Long,
    val secondLong: Long,
    val thirdLong: Long,
    val firstString: String,
    val secondString: String,
    val thirdString: String,
    val fourthString: String,
    val fifthString: String,
    val firstInt: Int,
    val lastLong: Long,
    val lastInt: Int,
) : (SqlStatement) -> Unit {
    override fun invoke(statement: SqlStatement) {
        statement.bindLong(1, firstLong)
        statement.bindLong(2, secondLong)
        statement.bindLong(3, thirdLong)
        statement.bindString(4, firstString)
        statement.bindString(5, secondString)
        statement.bindString(6, thirdString)
        statement.bindString(7, fourthString)
        statement.bindString(8, fifthString)
        // The Int is widened to Long, which keeps its sign and magnitude.
        statement.bindLong(9, firstInt.toLong())
        statement.bindLong(10, lastLong)
        statement.bindLong(11, lastInt.toLong())
    }
}

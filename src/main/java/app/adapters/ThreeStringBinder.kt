/*
 * Binds three nullable strings to positions 1, 2 and 3 when invoked. Both kind branches issue
 * identical calls, so kind does not change what is bound. A null string is handed to bindString as
 * it is.
 */
package app.adapters

import db.SqlStatement

class ThreeStringBinder(
    val firstString: String?,
    val secondString: String?,
    val thirdString: String?,
    val kind: Int,
) : (SqlStatement) -> Unit {
    override fun invoke(statement: SqlStatement) {
        when (kind) {
            0 -> {
                statement.bindString(1, firstString)
                statement.bindString(2, secondString)
                statement.bindString(3, thirdString)
            }
            else -> {
                statement.bindString(1, firstString)
                statement.bindString(2, secondString)
                statement.bindString(3, thirdString)
            }
        }
    }
}

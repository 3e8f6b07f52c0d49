/*
 * Binds its one text value to the first placeholder of a statement, the same way for every mode
 * value.
 */
package app.userdata

import db.SqlStatement

class StringBinder(
  val text: String?,
  val mode: Int,
) : (SqlStatement) -> Unit {
  override fun invoke(statement: SqlStatement): Unit {
    when (mode) {
      0 -> statement.bindString(1, text)
      1 -> statement.bindString(1, text)
      else -> statement.bindString(1, text)
    }
  }
}

/*
 * Binds a chapter id, which may be null, a table-of-contents index, a progress value widened to
 * Double and an update time to placeholders 1 to 4.
 */
package app.userdata

import kotlin.jvm.functions.Function1
import db.SqlStatement

class ProgressBinder(
  private val chapterId: Long?,
  private val tocIndex: Int,
  private val progress: Float,
  private val updateTime: Long
) : Function1<SqlStatement, Unit> {
  override fun invoke(statement: SqlStatement) {
    statement.bindLong(1, chapterId)
    statement.bindLong(2, tocIndex.toLong())
    statement.bindDouble(3, progress.toDouble())
    statement.bindLong(4, updateTime)
  }
}

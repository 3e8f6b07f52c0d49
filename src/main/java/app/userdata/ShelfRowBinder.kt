/*
 * Binds ten shelf archive values plus a fixed 1 to placeholders 1 to 11 of a SqlStatement,
 * widening the Int fields to Long.
 */
package app.userdata

import kotlin.jvm.functions.Function1
import db.SqlStatement

class ShelfRowBinder(
  private val clientArchiveId: String?,
  private val archiveId: String?,
  private val archiveName: String?,
  private val archiveCover: Int,
  private val status: Int,
  private val syncKey: String?,
  private val uploadStatus: Int,
  private val createTime: Long,
  private val lastUpdateTime: Long,
  private val extra: Long
) : Function1<SqlStatement, Unit> {
  override fun invoke(statement: SqlStatement) {
    statement.bindString(1, clientArchiveId)
    statement.bindString(2, archiveId)
    statement.bindString(3, archiveName)
    statement.bindLong(4, archiveCover.toLong())
    statement.bindLong(5, status.toLong())
    statement.bindString(6, syncKey)
    statement.bindLong(7, uploadStatus.toLong())
    // Placeholder 8 always gets 1 whatever the constructor values, which shifts createTime,
    // lastUpdateTime and extra to 9, 10 and 11.
    statement.bindLong(8, 1L)
    statement.bindLong(9, createTime)
    statement.bindLong(10, lastUpdateTime)
    statement.bindLong(11, extra)
  }
}

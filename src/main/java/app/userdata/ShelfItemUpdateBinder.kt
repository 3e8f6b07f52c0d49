/*
 * Captures the values for one shelf item write and binds them to placeholders 1 through 15 of a
 * prepared statement in a fixed order, widening the Int fields to Long.
 */
package app.userdata

import com.squareup.sqldelight.db.SqlPreparedStatement

internal
class ShelfItemUpdateBinder(
  private val itemId: String?,
  private val resourceId: String?,
  private val resourceName: String?,
  private val resourceTypeId: Int,
  private val clientArchiveId: String?,
  private val shelfStatus: Int,
  private val syncKey: Int,
  private val lastVisitTime: Int,
  private val cover: String?,
  private val createTime: String?,
  private val lastUpdateTime: String?,
  private val uploadStatus: Int,
  private val updatedAt: Long,
  private val remoteId: String?
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    // Nullable strings go to bindString unchanged, so a null field binds SQL NULL at its position.
    statement.bindString(1, itemId)
    statement.bindString(2, resourceId)
    statement.bindString(3, resourceName)
    statement.bindLong(4, resourceTypeId.toLong())
    statement.bindString(5, clientArchiveId)
    statement.bindLong(6, shelfStatus.toLong())
    statement.bindLong(7, syncKey.toLong())
    statement.bindLong(8, lastVisitTime.toLong())
    statement.bindString(9, cover)
    statement.bindString(10, createTime)
    statement.bindString(11, lastUpdateTime)
    statement.bindLong(12, uploadStatus.toLong())
    // Position 13 gets the constant 1 on every call, and no constructor argument feeds it.
    statement.bindLong(13, 1L)
    statement.bindLong(14, updatedAt)
    statement.bindString(15, remoteId)
  }
}

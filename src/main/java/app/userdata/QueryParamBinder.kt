package app.userdata

import app.adapters.CategoryWidgetQuery
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.db.SqlPreparedStatement

// Binds the parameters of a generated query; caseIndex selects which query shape is bound.
internal
class QueryParamBinder(
  private val query: Query<*>,
  private val caseIndex: Int
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    // Placeholders are 1-based, and each branch binds in the order the ? marks appear in its SQL.
    // Each cast throws ClassCastException if caseIndex does not match the query's class; any
    // unlisted index, negatives included, falls to else.
    when (caseIndex) {
      0, 6 -> {
        val b = query as BookListQuery
        // Int fields are widened with toLong because integers bind only as Long.
        statement.bindLong(1, b.variant.toLong())
        statement.bindLong(2, b.limit)
        statement.bindLong(3, b.offset)
      }
      1, 3, 5, 23 -> {
        val b = query as UserDataQuery
        statement.bindString(1, b.key)
        statement.bindLong(2, b.status.toLong())
      }
      2, 9, 11, 13, 14, 15, 18, 22, 25 -> {
        val b = query as SingleKeyQuery
        statement.bindString(1, b.key)
      }
      4, 10, 24 -> {
        val b = query as PagedKeyQuery
        statement.bindString(1, b.key)
        statement.bindLong(2, b.status.toLong())
        statement.bindLong(3, b.limit)
        statement.bindLong(4, b.offset)
      }
      7 -> {
        val b = query as BookResolution
        statement.bindString(1, b.key)
        statement.bindString(2, b.secondaryKey)
      }
      8 -> {
        val b = query as BookSearchHistoryQuery
        statement.bindString(1, b.resourceId)
        statement.bindLong(2, b.limit)
      }
      16 -> {
        val b = query as TypeFilteredQuery
        statement.bindLong(1, b.type.toLong())
        statement.bindLong(2, b.status.toLong())
      }
      17, 21 -> {
        val b = query as ShelfQuery
        statement.bindLong(1, b.variant.toLong())
      }
      19 -> {
        val b = query as CategoryWidgetQuery
        // Placeholder 1 is always bound to 0; only the other two come from the query.
        statement.bindLong(1, 0L)
        statement.bindLong(2, b.longArg)
        statement.bindLong(3, b.code.toLong())
      }
      20 -> {
        // The same two values are bound to five placeholders each.
        val b = query as ShelfSearchQuery
        // Twelve placeholders in all: clientArchiveId, status, then keyword at 3 to 7 and the
        // second pattern at 8 to 12.
        statement.bindString(1, b.clientArchiveId)
        statement.bindLong(2, b.queryId.toLong())
        val firstPattern = b.keyword
        statement.bindString(3, firstPattern)
        statement.bindString(4, firstPattern)
        statement.bindString(5, firstPattern)
        statement.bindString(6, firstPattern)
        statement.bindString(7, firstPattern)
        val secondPattern = b.queryName
        statement.bindString(8, secondPattern)
        statement.bindString(9, secondPattern)
        statement.bindString(10, secondPattern)
        statement.bindString(11, secondPattern)
        statement.bindString(12, secondPattern)
      }
      26 -> {
        val b = query as NotificationListQuery
        statement.bindLong(1, b.type.toLong())
        statement.bindLong(2, b.status.toLong())
        statement.bindLong(3, b.limit)
        statement.bindLong(4, b.offset)
      }
      27 -> {
        val b = query as TypeFilteredQuery
        // As in case 19, the first placeholder is fixed at 0 and the pair shifts to 2 and 3.
        statement.bindLong(1, 0L)
        statement.bindLong(2, b.type.toLong())
        statement.bindLong(3, b.status.toLong())
      }
      else -> {
        val b = query as PageNoteQuery
        statement.bindString(1, b.resourceId)
        statement.bindString(2, b.pagePath)
        statement.bindLong(3, b.wordStartOffset.toLong())
        statement.bindLong(4, b.wordEndOffset.toLong())
        statement.bindLong(5, b.dataStatus.toLong())
      }
    }
  }
}

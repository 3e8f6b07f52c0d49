/*
 * Fills the placeholders of a prepared statement from the fields of a query object, acting as the
 * binder callback handed to the driver along with the SQL text. The integer caseIndex picks a
 * branch that casts the query to one expected type and binds its fields to 1-based positions,
 * widening Int values to Long. Several case numbers share a branch when they bind the same shape.
 * Any number not listed falls to the PageNoteQuery branch, so a mismatched index and query type
 * ends in a ClassCastException at bind time.
 */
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
  /**
   * Runs once per execution, and each cast is checked only at this point, so UserDataQuery must
   * pass itself with 1, 3, 5 or 23 and nothing else.
   */
  override fun invoke(statement: SqlPreparedStatement) {
    when (caseIndex) {
      0, 6 -> {
        val bookListQuery = query as BookListQuery
        statement.bindLong(1, bookListQuery.variant.toLong())
        statement.bindLong(2, bookListQuery.limit)
        statement.bindLong(3, bookListQuery.offset)
      }
      1, 3, 5, 23 -> {
        val userDataQuery = query as UserDataQuery
        statement.bindString(1, userDataQuery.key)
        statement.bindLong(2, userDataQuery.status.toLong())
      }
      2, 9, 11, 13, 14, 15, 18, 22, 25 -> {
        val singleKeyQuery = query as SingleKeyQuery
        statement.bindString(1, singleKeyQuery.key)
      }
      4, 10, 24 -> {
        val pagedKeyQuery = query as PagedKeyQuery
        statement.bindString(1, pagedKeyQuery.key)
        statement.bindLong(2, pagedKeyQuery.status.toLong())
        statement.bindLong(3, pagedKeyQuery.limit)
        statement.bindLong(4, pagedKeyQuery.offset)
      }
      7 -> {
        val bookResolution = query as BookResolution
        statement.bindString(1, bookResolution.key)
        statement.bindString(2, bookResolution.secondaryKey)
      }
      8 -> {
        val bookSearchHistoryQuery = query as BookSearchHistoryQuery
        statement.bindString(1, bookSearchHistoryQuery.resourceId)
        statement.bindLong(2, bookSearchHistoryQuery.limit)
      }
      16 -> {
        val typeFilteredQuery = query as TypeFilteredQuery
        statement.bindLong(1, typeFilteredQuery.type.toLong())
        statement.bindLong(2, typeFilteredQuery.status.toLong())
      }
      17, 21 -> {
        val shelfQuery = query as ShelfQuery
        statement.bindLong(1, shelfQuery.variant.toLong())
      }
      19 -> {
        val categoryWidgetQuery = query as CategoryWidgetQuery
        // Position 1 always gets the constant 0, so only the second and third placeholders come
        // from the query.
        statement.bindLong(1, 0L)
        statement.bindLong(2, categoryWidgetQuery.longArg)
        statement.bindLong(3, categoryWidgetQuery.code.toLong())
      }
      20 -> {
        // The same two values are bound to five placeholders each.
        val shelfSearchQuery = query as ShelfSearchQuery
        // Twelve placeholders in all: clientArchiveId, status, then keyword at 3 to 7 and the
        // second pattern at 8 to 12.
        statement.bindString(1, shelfSearchQuery.clientArchiveId)
        statement.bindLong(2, shelfSearchQuery.queryId.toLong())
        val firstPattern = shelfSearchQuery.keyword
        statement.bindString(3, firstPattern)
        statement.bindString(4, firstPattern)
        statement.bindString(5, firstPattern)
        statement.bindString(6, firstPattern)
        statement.bindString(7, firstPattern)
        val secondPattern = shelfSearchQuery.queryName
        statement.bindString(8, secondPattern)
        statement.bindString(9, secondPattern)
        statement.bindString(10, secondPattern)
        statement.bindString(11, secondPattern)
        statement.bindString(12, secondPattern)
      }
      26 -> {
        val notificationListQuery = query as NotificationListQuery
        statement.bindLong(1, notificationListQuery.type.toLong())
        statement.bindLong(2, notificationListQuery.status.toLong())
        statement.bindLong(3, notificationListQuery.limit)
        statement.bindLong(4, notificationListQuery.offset)
      }
      27 -> {
        val typeFilteredQuery = query as TypeFilteredQuery
        // As in case 19, the first placeholder is fixed at 0, so type and status shift to
        // positions 2 and 3, unlike case 16, which binds the same fields at 1 and 2.
        statement.bindLong(1, 0L)
        statement.bindLong(2, typeFilteredQuery.type.toLong())
        statement.bindLong(3, typeFilteredQuery.status.toLong())
      }
      else -> {
        // Reached for every caseIndex not matched above, including negative numbers and values
        // above 27, so it is the catch-all rather than one specific case.
        val pageNoteQuery = query as PageNoteQuery
        statement.bindString(1, pageNoteQuery.resourceId)
        statement.bindString(2, pageNoteQuery.pagePath)
        statement.bindLong(3, pageNoteQuery.wordStartOffset.toLong())
        statement.bindLong(4, pageNoteQuery.wordEndOffset.toLong())
        statement.bindLong(5, pageNoteQuery.dataStatus.toLong())
      }
    }
  }
}

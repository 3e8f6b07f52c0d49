package app.userdata

import app.queries.IntLongQuery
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
        val b = query as KeyPairQuery
        statement.bindString(1, b.firstKey)
        statement.bindString(2, b.secondKey)
      }
      8 -> {
        val b = query as KeyValueQuery
        statement.bindString(1, b.key)
        statement.bindLong(2, b.value)
      }
      16 -> {
        val b = query as IntPairQuery
        statement.bindLong(1, b.first.toLong())
        statement.bindLong(2, b.second.toLong())
      }
      17, 21 -> {
        val b = query as SingleIntQuery
        statement.bindLong(1, b.value.toLong())
      }
      19 -> {
        val b = query as IntLongQuery
        // Placeholder 1 is always bound to 0; only the other two come from the query.
        statement.bindLong(1, 0L)
        statement.bindLong(2, b.longValue)
        statement.bindLong(3, b.intValue.toLong())
      }
      20 -> {
        // The same two values are bound to five placeholders each.
        val b = query as RepeatedPatternQuery
        // Twelve placeholders in all: key, number, then firstPattern at 3 to 7 and secondPattern
        // at 8 to 12.
        statement.bindString(1, b.key)
        statement.bindLong(2, b.number.toLong())
        val firstPattern = b.firstPattern
        statement.bindString(3, firstPattern)
        statement.bindString(4, firstPattern)
        statement.bindString(5, firstPattern)
        statement.bindString(6, firstPattern)
        statement.bindString(7, firstPattern)
        val secondPattern = b.secondPattern
        statement.bindString(8, secondPattern)
        statement.bindString(9, secondPattern)
        statement.bindString(10, secondPattern)
        statement.bindString(11, secondPattern)
        statement.bindString(12, secondPattern)
      }
      26 -> {
        val b = query as IntPairLongPairQuery
        statement.bindLong(1, b.firstInt.toLong())
        statement.bindLong(2, b.secondInt.toLong())
        statement.bindLong(3, b.firstLong)
        statement.bindLong(4, b.secondLong)
      }
      27 -> {
        val b = query as IntPairQuery
        // As in case 19, the first placeholder is fixed at 0 and the pair shifts to 2 and 3.
        statement.bindLong(1, 0L)
        statement.bindLong(2, b.first.toLong())
        statement.bindLong(3, b.second.toLong())
      }
      else -> {
        val b = query as KeyPairNumbersQuery
        statement.bindString(1, b.firstKey)
        statement.bindString(2, b.secondKey)
        statement.bindLong(3, b.firstNumber.toLong())
        statement.bindLong(4, b.secondNumber.toLong())
        statement.bindLong(5, b.thirdNumber.toLong())
      }
    }
  }
}

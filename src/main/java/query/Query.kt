/*
 * Runs a query through a subclass-supplied cursor and maps each row with mapper. It returns either
 * every row or exactly one row, and it can notify registered listeners when results change.
 */
package query

import calendar.CalendarItemStyle
import db.CursorReader
import java.util.concurrent.CopyOnWriteArrayList

public abstract class Query<out RowType : Any>(
  queries: MutableList<Query<out RowType>>,
  mapper: (CursorReader) -> RowType
) {
  internal val mapper: (CursorReader) -> RowType = mapper

  private val lock = CalendarItemStyle(3)
  private val listeners = CopyOnWriteArrayList<Listener>()

  /**
   * Each call opens a new cursor, and use closes it even when the mapper throws.
   */
  public fun executeAsList(): List<RowType> {
    val result = ArrayList<RowType>()
    createCursor().use {
      while (it.cursor.moveToNext()) result.add(mapper(it))
    }
    return result
  }

  internal abstract fun createCursor(): CursorReader

  /**
   * Zero rows turn into a NullPointerException here.
   */
  public fun executeAsOne(): RowType = executeAsOneOrNull()
    ?: throw NullPointerException("ResultSet returned null for $this")

  public fun executeAsOneOrNull(): RowType? =
    createCursor().use { cursor ->
      if (cursor.cursor.moveToNext()) mapper(cursor).also {
        // The cursor is advanced once more only to reject a second row. A one-row result passes,
        // and two rows raise IllegalStateException.
        check(!cursor.cursor.moveToNext()) { "ResultSet returned more than 1 row for $this" }
      } else {
        null
      }
    }

  /**
   * Each listener runs while lock is held, so listeners are called one notification at a time.
   */
  public fun notifyListeners() {
    synchronized(lock) {
      listeners.forEach { it.queryResultsChanged() }
    }
  }

  internal fun interface Listener {
    fun queryResultsChanged()
  }
}

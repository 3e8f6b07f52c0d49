/*
 * Binds an activity id, a count and one other value into a three-placeholder SqlStatement in one
 * of two orders, or into a string-keyed map; the constructor used fixes which.
 */
package app.userdata

import app.analytics.PurchaseStep
import db.SqlStatement

class ArgBinder private constructor(
  private val mode: Int,
  private val activityId: Long,
  private val count: Int,
  private val value: Any?
) : Function1<Any?, Unit> {

  constructor(activityId: Long, count: Int, value: String?) : this(0, activityId, count, value)

  /**
   * Reversed argument order selects mode 1: ArgBinder(5L, 2, "x") binds 5, 2, "x" while
   * ArgBinder("x", 2, 5L) binds "x", 2, 5.
   */
  constructor(value: String?, count: Int, activityId: Long) : this(1, activityId, count, value)

  constructor(activityId: Long, stage: PurchaseStep, count: Int) : this(2, activityId, count, stage)

  override fun invoke(target: Any?) {
    when (mode) {
      0 -> {
        val stmt = target as SqlStatement
        stmt.bindLong(1, activityId)
        stmt.bindLong(2, count.toLong())
        stmt.bindString(3, value as String?)
      }
      1 -> {
        val stmt = target as SqlStatement
        stmt.bindString(1, value as String?)
        stmt.bindLong(2, count.toLong())
        stmt.bindLong(3, activityId)
      }
      else -> {
        // Mode 2 stores the activity id as text but the count as an Int, and a target of any other
        // type fails its cast with an exception.
        val map = target as MutableMap<String, Any?>
        map["activity_id"] = activityId.toString()
        map["e_stage"] = (value as PurchaseStep).id
        map["n_selected_count"] = count
      }
    }
  }
}

/*
 * Binds the same six values (resource id, keywords, payload, create time, data id, sync status)
 * into one of three statement layouts. Each constructor takes its arguments in exactly the order
 * its mode binds them. A caller therefore picks the layout by choosing the overload whose
 * parameter order matches the statement's placeholders.
 */
package app.userdata

import db.SqlStatement

class StatementBinder : (SqlStatement) -> Unit {
  // Selects the parameter layout of the statement being bound
  val mode: Int
  val resourceId: String?
  val keywords: String?
  val createTime: Long
  val syncStatus: Int
  val payload: String?
  val dataId: String?

  constructor(
    createTime: Long,
    resourceId: String?,
    keywords: String?,
    payload: String?,
    dataId: String?,
    syncStatus: Int,
  ) : super() {
    this.createTime = createTime
    this.resourceId = resourceId
    this.keywords = keywords
    this.payload = payload
    this.dataId = dataId
    this.syncStatus = syncStatus
    mode = 2
  }

  constructor(
    resourceId: String?,
    keywords: String?,
    createTime: Long,
    syncStatus: Int,
    payload: String?,
    dataId: String?,
  ) : super() {
    this.resourceId = resourceId
    this.keywords = keywords
    this.createTime = createTime
    this.syncStatus = syncStatus
    this.payload = payload
    this.dataId = dataId
    mode = 1
  }

  constructor(
    resourceId: String?,
    keywords: String?,
    payload: String?,
    createTime: Long,
    dataId: String?,
    syncStatus: Int,
  ) : super() {
    this.resourceId = resourceId
    this.keywords = keywords
    this.payload = payload
    this.createTime = createTime
    this.dataId = dataId
    this.syncStatus = syncStatus
    mode = 0
  }

  /**
   * Indices are 1-based, and every layout fills placeholders 1 through 6 once each.
   */
  override fun invoke(statement: SqlStatement): Unit {
    when (mode) {
      0 -> {
        statement.bindString(1, resourceId)
        statement.bindString(2, keywords)
        statement.bindString(3, payload)
        statement.bindLong(4, createTime)
        statement.bindString(5, dataId)
        // syncStatus is stored as Int and widened here because bindLong takes a Long.
        statement.bindLong(6, syncStatus.toLong())
      }
      1 -> {
        statement.bindString(1, resourceId)
        statement.bindString(2, keywords)
        statement.bindLong(3, createTime)
        statement.bindLong(4, syncStatus.toLong())
        statement.bindString(5, payload)
        statement.bindString(6, dataId)
      }
      else -> {
        statement.bindLong(1, createTime)
        statement.bindString(2, resourceId)
        statement.bindString(3, keywords)
        statement.bindString(4, payload)
        statement.bindString(5, dataId)
        statement.bindLong(6, syncStatus.toLong())
      }
    }
  }
}

/*
 * Wraps three unrelated lookups in one SQLDelight Query: book search history by resource and
 * keywords, sync upload retries by data type and id, and system parameters by name and language.
 * The constructor chosen fixes mode, the concrete database kind and the two key strings. execute
 * then switches on mode to pick the SQL, and toString reports a matching query name. The listener
 * list handed to super decides which change notifications re-run this query.
 */
package app.userdata

import app.adapters.QueryDatabase
import db.CursorReader
import database.DatabaseBase
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.db.SqlCursor

class BookResolution : Query<Any> {
  // Selects which of the merged queries this instance runs
  val mode: Int
  /**
   * Typed as the shared base, execute casts it to SyncDao for modes 0 and 1 and to QueryDatabase
   * otherwise, which matches what each constructor stores.
   */
  val database: DatabaseBase
  val key: String?
  val secondaryKey: String?

  constructor(
    database: QueryDatabase,
    key: String?,
    mapper: (SqlCursor) -> Any,
  ) : super(database.otherTableQueries, mapper) {
    mode = 2
    this.database = database
    this.key = key
    // Set non-null here, so in mode 2 the language clause in execute always renders with '='
    // rather than IS.
    this.secondaryKey = ""
  }

  constructor(
    database: SyncDao,
    key: String?,
    secondaryKey: String?,
    mapper: (SqlCursor) -> Any,
  ) : super(database.queryListeners84, mapper) {
    mode = 0
    this.database = database
    this.key = key
    this.secondaryKey = secondaryKey
  }

  constructor(
    database: SyncDao,
    dataType: String,
    dataId: String,
    mapper: CursorRowMapper,
  ) : super(database.queryListeners95, mapper) {
    mode = 1
    this.database = database
    this.key = dataType
    this.secondaryKey = dataId
  }

  override fun execute(): CursorReader = when (mode) {
    // A null key switches '=' to IS so a bound NULL can match NULL columns, because '= NULL' never
    // matches in SQL; since the SQL text varies with that choice, identifier is null and the
    // statement is not cached.
    0 -> (database as SyncDao).driver.executeQuery(
      identifier = null,
      sql = """
        |SELECT searchId, keywords AS "keyWords", createTime, updateTime
        | FROM BookSearchHistory
        | WHERE resourceId ${(if (key == null) "IS" else "=")} ? AND keywords ${(if (secondaryKey == null) "IS" else "=")} ?
        """.trimMargin(),
      parameters = 2,
      binders = QueryParamBinder(this, 7)
    )
    // Fixed SQL text, so a constant identifier lets the driver reuse the prepared statement.
    1 -> (database as SyncDao).driver.executeQuery(
      identifier = -1_750_596_632,
      sql = "SELECT * FROM SyncUploadRetry WHERE dataType=? AND dataId=?",
      parameters = 2,
      binders = StatementBinder2(20, this)
    )
    else -> (database as QueryDatabase).driver.executeQuery(
      identifier = null,
      sql = """
        |SELECT name, language, value
        |FROM SystemParams
        |WHERE name ${(if (key == null) "IS" else "=")} ? AND language ${(if (secondaryKey == null) "IS" else "=")} ?
        """.trimMargin(),
      parameters = 2,
      binders = {
        bindString(1, key)
        bindString(2, secondaryKey)
      }
    )
  }

  override fun toString(): String = when (mode) {
    0 -> "UserData.sq:getBookSearchHistoryByKeywords"
    1 -> "UserData.sq:getSyncUploadRetry"
    else -> "AppData.sq:getSystemParamsData"
  }
}

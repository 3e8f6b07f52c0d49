/*
 * Either searches one archive's shelf items by keyword against book names and author names, or
 * runs caller-supplied SQL text with no parameters. The first constructor sets mode 0 and stores a
 * SyncDao. The second sets mode 1 and stores a raw SqlDriver plus an explicit listener list.
 * toString gives a query name in mode 0 but the archive id and keyword otherwise.
 */
package app.userdata

import db.CursorReader
import app.collect.SqlDriver
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.db.SqlCursor

class ShelfSearchQuery : Query<Any> {
  // Selects which of the merged queries this instance runs
  val mode: Int
  /**
   * Holds a SyncDao in mode 0 and a SqlDriver in mode 1; execute casts it to match.
   */
  val driver: Any
  val clientArchiveId: String?
  val keyword: String?
  val queryName: String?
  val queryId: Int

  constructor(
    driver: SyncDao,
    clientArchiveId: String?,
    queryId: Int,
    keyword: String,
    queryName: String?,
    mapper: CursorRowMapper,
  ) : super(driver.matchedBooksInArchiveQueries, mapper) {
    mode = 0
    this.driver = driver
    this.clientArchiveId = clientArchiveId
    this.queryId = queryId
    this.keyword = keyword
    this.queryName = queryName
  }

  constructor(
    queryId: Int,
    queries: MutableList<Query<*>>,
    driver: SqlDriver,
    clientArchiveId: String?,
    keyword: String?,
    queryName: String?,
    mapper: (SqlCursor) -> Any,
  ) : super(queries, mapper) {
    mode = 1
    this.driver = driver
    this.clientArchiveId = clientArchiveId
    this.keyword = keyword
    this.queryName = queryName
    this.queryId = queryId
  }

  /**
   * In mode 1 a null queryName throws a NullPointerException, since execute unwraps it with !!.
   */
  override fun execute(): CursorReader = when (mode) {
    // Twelve placeholders: archive id, status, then the keyword ten times, five under LIKE, which
    // ignores ASCII case, and five under GLOB, which does not. Author patterns find the keyword at
    // the start of a "name" value or beside spaces inside it, so keyword Q matches "Jane Q Doe". A
    // null archive id switches to IS, and that variable SQL is why identifier is null.
    0 -> (driver as SyncDao).driver.executeQuery(
      identifier = null,
      sql = """
        |SELECT 
        |    SI.resourceId,
        |    SI.itemId,
        |    SI.resourceName,
        |    SI.cover,
        |    SI.status,
        |    SI.syncKey,
        |    SI.createTime,
        |    SI.lastUpdateTime,
        |    SI.lastVisitTime,
        |    SI.clientArchiveId,
        |    SI.uploadStatus,
        |    BP.progress
        |FROM ShelfItem AS SI
        |LEFT JOIN BookProgress BP ON SI.resourceId = BP.resourceId
        |LEFT JOIN UserResource UR ON SI.resourceId = UR.resourceId
        |WHERE SI.clientArchiveId ${(if (clientArchiveId == null) "IS" else "=")} ? 
        |AND SI.status = ?
        |AND (
        |    SI.resourceName LIKE '%' || ? || '%'
        |    OR UR.authors LIKE '%"name":"' || ? || '%'
        |    OR UR.authors LIKE '%"name":"% ' || ? || ' %'
        |    OR UR.authors LIKE '%"name":"% ' || ? || '%'
        |    OR UR.authors LIKE '%"name":"%' || ? || ' %'
        |    -- 简繁互通：与 searchShelfByKeyword 保持同一套 GLOB 分支，否则命中的分组会展开出空的书籍列表
        |    OR SI.resourceName GLOB '*' || ? || '*'
        |    OR UR.authors GLOB '*"name":"' || ? || '*'
        |    OR UR.authors GLOB '*"name":"* ' || ? || ' *'
        |    OR UR.authors GLOB '*"name":"* ' || ? || '*'
        |    OR UR.authors GLOB '*"name":"*' || ? || ' *'
        |)
        |ORDER BY SI.lastVisitTime DESC
        """.trimMargin(),
      parameters = 12,
      binders = QueryParamBinder(this, 20)
    )
    else -> (driver as SqlDriver).executeQuery(identifier = queryId, sql = queryName!!, parameters = 0, binders = null)
  }

  override fun toString(): String = when (mode) {
    0 -> "UserData.sq:getMatchedBooksInArchive"
    else -> "${clientArchiveId}:$keyword"
  }
}

/*
 * Represents one of eight read queries over the user data tables, chosen when the object is built.
 * Every constructor stores key and status, registers under its own listener list on SyncDao and
 * fixes queryIndex. execute later switches on that index to pick the SQL text and the binder, and
 * toString reports the matching query name. Overloads with the same leading types differ only in
 * the type of a trailing marker argument, whose value is never read.
 */
package app.userdata

import lambdas.IntLimitFactory
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.db.SqlCursor

class UserDataQuery : Query<Any> {
  val database: SyncDao
  val key: String?
  val status: Int
  /**
   * Each constructor sets this once to a value from 0 to 7. execute and toString match 0 to 6
   * explicitly and send anything else, which here means 7, to the shelf item lookup.
   */
  val queryIndex: Int

  constructor(
    database: SyncDao,
    key: String?,
    status: Int,
    mapper: IntLimitFactory
  ) : super(database.queryListeners29, mapper) {
    queryIndex = 0
    this.database = database
    this.key = key
    this.status = status
  }

  /**
   * The resource id is stored in key, which QueryParamBinder case 5 binds first, ahead of status.
   */
  constructor(
    status: Int,
    resourceId: String,
    mapper: CardLayout,
    database: SyncDao
  ) : super(database.queryListeners99, mapper) {
    queryIndex = 2
    this.database = database
    this.key = resourceId
    this.status = status
  }

  constructor(
    status: Int,
    dataId: String,
    mapper: QueryDriver,
    database: SyncDao
  ) : super(database.queryListeners48, mapper) {
    queryIndex = 3
    this.database = database
    this.key = dataId
    this.status = status
  }

  /**
   * Differs from the first constructor only by the Byte marker, which selects queryIndex 1 and a
   * separate listener list.
   */
  constructor(
    database: SyncDao,
    key: String?,
    status: Int,
    mapper: IntLimitFactory,
    marker: Byte
  ) : super(database.queryListeners23, mapper) {
    queryIndex = 1
    this.database = database
    this.key = key
    this.status = status
  }

  constructor(
    database: SyncDao,
    key: String?,
    status: Int,
    mapper: QueryDriver,
    marker: Byte
  ) : super(database.queryListeners77, mapper) {
    queryIndex = 4
    this.database = database
    this.key = key
    this.status = status
  }

  constructor(
    database: SyncDao,
    key: String?,
    status: Int,
    mapper: QueryDriver,
    marker: Char
  ) : super(database.queryListeners54, mapper) {
    queryIndex = 5
    this.database = database
    this.key = key
    this.status = status
  }

  constructor(
    database: SyncDao,
    key: String?,
    status: Int,
    mapper: QueryDriver,
    marker: Int
  ) : super(database.queryListeners76, mapper) {
    queryIndex = 6
    this.database = database
    this.key = key
    this.status = status
  }

  constructor(
    database: SyncDao,
    resourceId: String,
    status: Int,
    mapper: CardLayout,
    marker: Byte
  ) : super(database.queryListeners38, mapper) {
    queryIndex = 7
    this.database = database
    this.key = resourceId
    this.status = status
  }

  override fun execute(): SqlCursor = when (queryIndex) {
    // When key is null the text uses IS, because NULL = NULL is never true in SQL and an =
    // comparison would match no rows. The text therefore varies with key, and these branches pass
    // null as the identifier while the fixed-text branches pass a number. The 2 is the parameter
    // count.
    0 -> database.driver.executeQuery(null, """
    |SELECT MAX(lastVisitTime) FROM ShelfItem
    |WHERE clientArchiveId ${if (key == null) "IS" else "="} ? AND status = ?
    """.trimMargin(), 2, QueryParamBinder(this, 1))
    1 -> database.driver.executeQuery(null, """
    |SELECT COUNT(resourceId)
    |FROM ShelfItem
    |WHERE clientArchiveId ${if (key == null) "IS" else "="} ?
    |AND status = ?
    """.trimMargin(), 2, QueryParamBinder(this, 3))
    // Each COALESCE(NULLIF(...)) takes the first non-empty value in the order UserResource,
    // ShelfItem, NoteResourceSummary, otherwise ''. For example, UR.cover '' and SI.cover 'a.png'
    // yield 'a.png'. The inner query counts only notes with a non-blank pagePath, so a resource
    // with none yields no row at all.
    2 -> database.driver.executeQuery(1034239667, """SELECT
    NC.resourceId,
    COALESCE(NULLIF(UR.cover, ''), NULLIF(SI.cover, ''), NULLIF(NRS.cover, ''), '') AS cover,
    COALESCE(NULLIF(UR.name, ''), NULLIF(SI.resourceName, ''), NULLIF(NRS.name, ''), '') AS name,
    NC.count,
    COALESCE(NULLIF(UR.authors, ''), NULLIF(NRS.authors, ''), '') AS authors
FROM (SELECT resourceId, COUNT(dataId) AS count FROM Note
        WHERE resourceId = ? AND dataStatus = ? AND TRIM(pagePath) != '' GROUP BY resourceId)
AS NC
LEFT JOIN UserResource UR ON NC.resourceId = UR.resourceId
LEFT JOIN ShelfItem SI ON NC.resourceId = SI.resourceId
LEFT JOIN NoteResourceSummary NRS ON NC.resourceId = NRS.resourceId""",
      2, QueryParamBinder(this, 5))
    // The LEFT JOIN keeps the note when it has no CloudSync row, leaving remoteId and
    // conflictRemoteId null.
    3 -> database.driver.executeQuery(-902550187, """SELECT N.dataId, resourceId, highlightColorType, summary, filePosition, pagePath, wordStartOffset, wordEndOffset, markStyle,
       noteTitle, noteText,tocTitle, dataStatus, versionCode, createTime, lastUpdateTime, CS.remoteId, CS.conflictRemoteId
FROM Note AS N
LEFT JOIN CloudSync AS CS ON N.dataId = CS.dataId
WHERE N.dataId = ? AND dataStatus = ?""", 2,
      QueryParamBinder(this, 23))
    // In this branch key is compared with fileId and status with fontSize, and binding is done by
    // StatementBinder2 with case 0.
    4 -> database.driver.executeQuery(null, """
    |SELECT fileId, pageInfo, fontSize, lastUpdateTime
    |FROM PageInfo
    |WHERE fileId ${if (key == null) "IS" else "="} ? AND fontSize = ?
    """.trimMargin(), 2, StatementBinder2(0, this))
    5 -> database.driver.executeQuery(452106939, """SELECT dataId, localRevision FROM CloudSync WHERE dataType=? AND uploadStatus=?""",
      2, StatementBinder2(2, this))
    6 -> database.driver.executeQuery(null, """
    |SELECT attributeId,resourceId, attributeName, attributeValue,attributeDescription,status
    |FROM ResourceAttribute
    |WHERE resourceId ${if (key == null) "IS" else "="} ? AND status = ?
    """.trimMargin(), 2, StatementBinder2(7, this))
    else -> database.driver.executeQuery(1318102489, """SELECT resourceId, itemId, resourceName, resourceTypeId, clientArchiveId, cover,
       status, syncKey, lastVisitTime, createTime,lastUpdateTime, uploadStatus
FROM ShelfItem
WHERE resourceId = ? AND status = ?""", 2, StatementBinder2(13, this))
  }

  override fun toString(): String = when (queryIndex) {
    0 -> "UserData.sq:getArchiveLatestTime"
    1 -> "UserData.sq:getBookCountByArchiveId"
    2 -> "UserData.sq:getBookNoteCountEntity"
    3 -> "UserData.sq:getNoteEntityByDataId"
    4 -> "UserData.sq:getPageInfo"
    5 -> "UserData.sq:getPendingCloudSyncRevisions"
    6 -> "UserData.sq:getResourceAttributeList"
    else -> "UserData.sq:getShelfItemByResourceId"
  }
}

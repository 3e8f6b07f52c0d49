/*
 * Runs one of three page-scoped lookups for a book resource: notes overlapping a word range,
 * bookmarks whose first word falls in a range, or just the first such bookmark. Every constructor
 * stores the same six values, and which one is called sets mode and the listener list. execute and
 * toString then switch on mode. The trailing marker parameter of the second and third constructors
 * is never stored and only separates their overloads.
 */
package app.userdata

import db.CursorReader
import com.squareup.sqldelight.Query

class PageNoteQuery : Query<Any> {
  // Selects which of the merged queries this instance runs
  val mode: Int
  val database: SyncDao
  val resourceId: String
  val pagePath: String
  val wordStartOffset: Int
  val wordEndOffset: Int
  val dataStatus: Int

  constructor(
    database: SyncDao,
    resourceId: String,
    pagePath: String,
    wordStartOffset: Int,
    wordEndOffset: Int,
    dataStatus: Int,
    mapper: CursorRowMapper,
  ) : super(database.queryListeners45, mapper) {
    mode = 0
    this.database = database
    this.resourceId = resourceId
    this.pagePath = pagePath
    this.wordStartOffset = wordStartOffset
    this.wordEndOffset = wordEndOffset
    this.dataStatus = dataStatus
  }

  constructor(
    database: SyncDao,
    resourceId: String,
    pagePath: String,
    wordStartOffset: Int,
    wordEndOffset: Int,
    dataStatus: Int,
    mapper: CursorRowMapper,
    marker: Char,
  ) : super(database.queryListeners52, mapper) {
    mode = 2
    this.database = database
    this.resourceId = resourceId
    this.pagePath = pagePath
    this.wordStartOffset = wordStartOffset
    this.wordEndOffset = wordEndOffset
    this.dataStatus = dataStatus
  }

  constructor(
    database: SyncDao,
    resourceId: String,
    pagePath: String,
    wordStartOffset: Int,
    wordEndOffset: Int,
    dataStatus: Int,
    mapper: CursorRowMapper,
    marker: Byte,
  ) : super(database.pageBookmarkDataListQueries, mapper) {
    mode = 1
    this.database = database
    this.resourceId = resourceId
    this.pagePath = pagePath
    this.wordStartOffset = wordStartOffset
    this.wordEndOffset = wordEndOffset
    this.dataStatus = dataStatus
  }

  override fun execute(): CursorReader = when (mode) {
    // Keeps notes that overlap the range rather than lie inside it: a row passes when its
    // wordEndOffset exceeds the third bound value and its wordStartOffset is below the fourth, so
    // with bounds 10 and 20 a note spanning 5 to 12 matches and one spanning 20 to 25 does not.
    // CloudSync is left-joined, so a note with no sync row has NULL conflictRemoteId; TRIM keeps
    // it NULL and the comparison drops the row.
    0 -> database.driver.executeQuery(
      206_462_125,
      """
          SELECT N.dataId, resourceId, highlightColorType, summary, filePosition, pagePath, wordStartOffset, wordEndOffset, markStyle,
                 noteTitle, noteText,tocTitle, dataStatus, versionCode, createTime, lastUpdateTime, CS.remoteId, CS.conflictRemoteId
          FROM Note AS N
          LEFT JOIN CloudSync AS CS ON N.dataId = CS.dataId
          WHERE resourceId = ? AND pagePath = ?
          AND (wordEndOffset > ? AND wordStartOffset < ?) --UI算法中endWordOffset会+1
          AND dataStatus = ? AND TRIM(conflictRemoteId) = '' AND TRIM(pagePath) != ''
          ORDER BY filePosition, lastUpdateTime
          """.trimIndent(),
      5,
      QueryParamBinder(this, 12)
    )
    // Both bounds apply inclusively to firstWordOffset, so with bounds 10 and 20 offsets 10 and 20
    // both match; the else branch repeats this filter with LIMIT 1 and no ORDER BY, returning at
    // most one row with no defined choice among several.
    1 -> database.driver.executeQuery(
      identifier = 1_375_423_633,
      sql = """
          SELECT dataId, resourceId, tocTitle, summary, filePosition, pagePath, firstWordOffset, dataStatus, versionCode, createTime, lastUpdateTime
          FROM Bookmark
          WHERE resourceId = ? AND pagePath = ? AND firstWordOffset >= ? AND firstWordOffset <= ? AND dataStatus = ?
          """.trimIndent(),
      parameters = 5,
      binders = QueryParamBinder(this, 28)
    )
    else -> database.driver.executeQuery(
      identifier = -680_392_365,
      sql = """
          SELECT dataId, resourceId, tocTitle, summary, filePosition, pagePath, firstWordOffset, dataStatus, versionCode, createTime, lastUpdateTime
          FROM Bookmark
          WHERE resourceId = ? AND pagePath = ? AND firstWordOffset >= ? AND firstWordOffset <= ? AND dataStatus = ?
          LIMIT 1 OFFSET 0
          """.trimIndent(),
      parameters = 5,
      binders = QueryParamBinder(this, 29)
    )
  }

  override fun toString(): String = when (mode) {
    0 -> "UserData.sq:getContainerNoteList"
    1 -> "UserData.sq:getPageBookmarkDataList"
    else -> "UserData.sq:getPageBookmarkData"
  }
}

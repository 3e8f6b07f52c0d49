/*
 * Runs one of four paged, filtered SELECTs over the shelf, bookmark and note tables through the
 * SyncDao driver, and hands the cursor to the mapper given to Query. Each constructor picks a
 * query by fixing queryIndex and passing the matching queries list to super. execute and toString
 * then branch on that index. The constructors differ only by parameter order or by an extra
 * trailing argument, so the overload a caller uses decides the query. key, status, limit and
 * offset are bound in the order each SQL text expects its placeholders.
 */
package app.userdata

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.db.SqlCursor

class UserDataListQuery : Query<Any> {
	// Selects which paged UserData.sq query this instance runs.
	val queryIndex: Int
	/**
	 * Bound as the string filter, which is clientArchiveId, resourceId or ownershipType depending
	 * on the query. Only query 0 switches to IS for a null key; in the others a null key compared
	 * with = matches no rows.
	 */
	val key: String?
	val status: Int
	val limit: Long
	val offset: Long
	val database: SyncDao

	/**
	 * Builds query 0. The key-before-status order here and the status-before-key order of the next
	 * constructor are all that tell these two overloads apart.
	 */
	constructor(
		database: SyncDao,
		key: String?,
		status: Int,
		limit: Long,
		offset: Long,
		mapper: CursorRowMapper,
	) : super(database.getBookListByClientArchiveIdQueries, mapper) {
		queryIndex = 0
		this.key = key
		this.status = status
		this.limit = limit
		this.offset = offset
		this.database = database
	}

	constructor(
		database: SyncDao,
		status: Int,
		key: String?,
		limit: Long,
		offset: Long,
		mapper: CursorRowMapper,
	) : super(database.getShelfListByOwnershipTypeQueries, mapper) {
		queryIndex = 3
		this.database = database
		this.status = status
		this.key = key
		this.limit = limit
		this.offset = offset
	}

	/**
	 * The trailing Char here, like the Byte in the next constructor, is never read; it only
	 * selects the overload.
	 */
	constructor(
		database: SyncDao,
		resourceId: String,
		status: Int,
		limit: Long,
		offset: Long,
		mapper: CursorRowMapper,
		c0: Char,
	) : super(database.getNoteListByStatusQueries, mapper) {
		queryIndex = 2
		this.database = database
		this.key = resourceId
		this.status = status
		this.limit = limit
		this.offset = offset
	}

	constructor(
		database: SyncDao,
		resourceId: String,
		status: Int,
		limit: Long,
		offset: Long,
		mapper: CursorRowMapper,
		dummy: Byte,
	) : super(database.getBookmarkListWithStatusQueries, mapper) {
		queryIndex = 1
		this.database = database
		this.key = resourceId
		this.status = status
		this.limit = limit
		this.offset = offset
	}

	override fun toString(): String = when (queryIndex) {
		0 -> "UserData.sq:getBookListByClientArchiveId"
		1 -> "UserData.sq:getBookmarkListWithStatus"
		2 -> "UserData.sq:getNoteListByStatus"
		else -> "UserData.sq:getShelfListByOwnershipType"
	}

	/**
	 * Each branch passes 4 as the placeholder count and binds parameters 1 to 4 in SQL order. For
	 * example, limit 20 and offset 40 return rows 41 to 60 of the ordered result.
	 */
	override fun execute(): SqlCursor = when (queryIndex) {
		// The identifier is null because the SQL text changes with key. A null key yields IS ?,
		// which matches rows whose clientArchiveId is NULL, whereas = NULL would match none.
		0 -> database.driver.executeQuery(
			null,
			"""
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
      |WHERE SI.clientArchiveId ${if (key == null) "IS" else "="} ?
      |AND SI.status = ?
      |ORDER BY SI.lastVisitTime DESC
      |LIMIT ? OFFSET ?
    """.trimMargin(),
			4,
		) {
			bindString(1, key)
			bindLong(2, status.toLong())
			bindLong(3, limit)
			bindLong(4, offset)
		}

		// Bookmarks come back in reading order, by filePosition and then firstWordOffset, so
		// paging with offset walks through a book from its start.
		1 -> database.driver.executeQuery(
			1090880144,
			"""
      |SELECT dataId, resourceId, tocTitle, summary, filePosition, pagePath, firstWordOffset, dataStatus, versionCode, createTime, lastUpdateTime
      |FROM Bookmark
      |WHERE resourceId = ? AND dataStatus = ?
      |ORDER BY filePosition, firstWordOffset
      |LIMIT ? OFFSET ?""".trimMargin(),
			4,
		) {
			bindString(1, key)
			bindLong(2, status.toLong())
			bindLong(3, limit)
			bindLong(4, offset)
		}

		// Notes whose pagePath is blank or NULL are left out, because the TRIM comparison is true
		// for neither. The LEFT JOIN gives NULL remoteId and conflictRemoteId for notes with no
		// CloudSync row.
		2 -> database.driver.executeQuery(
			-1675862499,
			"""
      |SELECT N.dataId, resourceId, highlightColorType, summary, filePosition, pagePath, wordStartOffset, wordEndOffset, markStyle,
      |       noteTitle, noteText, tocTitle, dataStatus, versionCode, createTime, lastUpdateTime, CS.remoteId, CS.conflictRemoteId
      |FROM Note AS N
      |LEFT JOIN CloudSync AS CS ON N.dataId = CS.dataId
      |WHERE resourceId = ? AND dataStatus = ? AND TRIM(pagePath) != ''
      |ORDER BY filePosition, wordStartOffset
      |LIMIT ? OFFSET ?""".trimMargin(),
			4,
		) {
			bindString(1, key)
			bindLong(2, status.toLong())
			bindLong(3, limit)
			bindLong(4, offset)
		}

		else -> database.driver.executeQuery(
			1174058062,
			"\n    |SELECT\n    |    SI.itemId,\n    |    SI.resourceId,\n    |    SI.resourceName,\n    |    SI.cover,\n    |    SI.status,\n    |    SI.syncKey,\n    |    SI.createTime,\n    |    SI.lastUpdateTime,\n    |    SI.lastVisitTime,\n    |    '' AS clientArchiveId,\n    |    CAST(NULL AS TEXT) AS archiveId,\n    |    CAST(NULL AS TEXT) AS archiveName,\n    |    CAST(NULL AS INTEGER) AS archiveStatus,\n    |    SI.uploadStatus,\n    |    BP.progress\n    |FROM ShelfItem AS SI\n    |JOIN ShelfResourceState AS SRS ON SI.resourceId = SRS.resourceId\n    |LEFT JOIN BookProgress AS BP ON SI.resourceId = BP.resourceId\n    |WHERE SI.status = ?\n    |AND SRS.ownershipType = ?\n    |ORDER BY SI.lastVisitTime DESC\n    |LIMIT ? OFFSET ?\n    ".trimMargin(),
			4,
		) {
			// Here status is bound first and key second, to match SI.status before
			// SRS.ownershipType. The inner JOIN drops shelf items with no ShelfResourceState row.
			// The '' and typed NULL columns fill the archive fields without joining an archive
			// table.
			bindLong(1, status.toLong())
			bindString(2, key)
			bindLong(3, limit)
			bindLong(4, offset)
		}
	}
}

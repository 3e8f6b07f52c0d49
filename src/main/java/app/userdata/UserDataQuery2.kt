/*
 * Runs one of eighteen single-parameter SELECT lookups over the user data tables through the
 * SyncDao driver, and returns the cursor for the mapper given to Query. Each constructor fixes
 * queryIndex and registers with the matching queries list in super. toString and execute then
 * branch on that index, so both when expressions must stay in step with the constructors. Every
 * query binds key as its only parameter, so the meaning of the constructor argument depends on the
 * chosen query: it can be a resourceId, fileId, dataId, dataType, download status or keywords.
 * Overloads are told apart by mapper type and by trailing arguments that are never read.
 */
package app.userdata

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.db.SqlCursor
import lambdas.IntLimitFactory

/**
 * Each instance is tied to one query for its whole life, because queryIndex and key are set once
 * in a constructor and never reassigned.
 */
class UserDataQuery2 : Query<Any> {
	// Selects which UserData.sq query this instance runs.
	val queryIndex: Int
	val database: SyncDao
	/**
	 * Nullable because the download-status, file-info-list and keyword constructors accept null.
	 * Only query 14 turns a null into IS; elsewhere = NULL matches no rows.
	 */
	val key: String?

	constructor(
		database: SyncDao,
		resourceId: String,
		mapper: CursorMapper,
	) : super(database.getShelfResourceStateQueries, mapper) {
		queryIndex = 13
		this.database = database
		this.key = resourceId
	}

	/**
	 * Trailing Short, Byte, Char and Boolean arguments in this and later constructors are never
	 * read. They exist only so that overloads with the same leading parameters have distinct
	 * signatures.
	 */
	constructor(
		database: SyncDao,
		resourceId: String,
		mapper: CursorRowMapper,
		dummy: Short,
	) : super(database.getReadProgressEntityQueries, mapper) {
		queryIndex = 9
		this.database = database
		this.key = resourceId
	}

	constructor(
		database: SyncDao,
		resourceId: String,
		mapper: CursorRowMapper,
		dummy0: Byte,
	) : super(database.getCopySuffixQueries, mapper) {
		queryIndex = 3
		this.database = database
		this.key = resourceId
	}

	constructor(
		database: SyncDao,
		key: String?,
		mapper: CursorRowMapper,
		c0: Char,
	) : super(database.getDownloadDataByDownloadStatusQueries, mapper) {
		queryIndex = 4
		this.database = database
		this.key = key
	}

	constructor(
		database: SyncDao,
		fileId: String,
		mapper: CursorMapper,
		c0: Char,
	) : super(database.getFileDownloadDataQueries, mapper) {
		queryIndex = 5
		this.database = database
		this.key = fileId
	}

	constructor(
		database: SyncDao,
		dataId: String,
		mapper: IntLimitFactory,
	) : super(database.getBookmarkDataIdForSyncQueries, mapper) {
		queryIndex = 1
		this.database = database
		this.key = dataId
	}

	constructor(
		database: SyncDao,
		dataType: String,
		mapper: RowMappingFunction,
	) : super(database.getLastSyncKeyWithDataTypeQueries, mapper) {
		queryIndex = 6
		this.database = database
		this.key = dataType
	}

	constructor(
		database: SyncDao,
		dataId: String,
		mapper: IntLimitFactory,
		dummy0: Byte,
	) : super(database.getNoteDataIdForSyncQueries, mapper) {
		queryIndex = 7
		this.database = database
		this.key = dataId
	}

	constructor(
		database: SyncDao,
		resourceId: String,
		mapper: CursorRowMapper,
		dummy0: Byte,
		dummy1: Boolean,
	) : super(database.getShelfItemByResourceIdIgnoreStatusQueries, mapper) {
		queryIndex = 12
		this.database = database
		this.key = resourceId
	}

	constructor(
		database: SyncDao,
		resourceId: String,
		mapper: RowMappingFunction,
		dummy0: Byte,
	) : super(database.getUserResourceQueries, mapper) {
		queryIndex = 17
		this.database = database
		this.key = resourceId
	}

	constructor(
		database: SyncDao,
		resourceId: String,
		mapper: IntLimitFactory,
		c0: Char,
	) : super(database.getResourceTypeIdQueries, mapper) {
		queryIndex = 10
		this.database = database
		this.key = resourceId
	}

	constructor(
		database: SyncDao,
		resourceId: String,
		mapper: CursorRowMapper,
	) : super(database.getBookChineseModeQueries, mapper) {
		queryIndex = 0
		this.database = database
		this.key = resourceId
	}

	constructor(
		database: SyncDao,
		dataId: String,
		mapper: CursorMapper,
		dummy: Byte,
	) : super(database.getCloudSyncDataQueries, mapper) {
		queryIndex = 2
		this.database = database
		this.key = dataId
	}

	constructor(
		database: SyncDao,
		key: String?,
		mapper: CursorMapper,
		dummy: Short,
	) : super(database.getUserFileInfoListQueries, mapper) {
		queryIndex = 15
		this.database = database
		this.key = key
	}

	constructor(
		database: SyncDao,
		fileId: String,
		mapper: CursorRowMapper,
		dummy0: Byte,
		c0: Char,
	) : super(database.getUserFileInfoQueries, mapper) {
		queryIndex = 16
		this.database = database
		this.key = fileId
	}

	constructor(
		database: SyncDao,
		key: String?,
		mapper: CursorRowMapper,
		dummy0: Byte,
		dummy1: Byte,
	) : super(database.getShelfSearchHistoryByKeywordsQueries, mapper) {
		queryIndex = 14
		this.database = database
		this.key = key
	}

	/**
	 * This overload and the next take database last. That position and the mapper type are what
	 * separate them from the others, and queryIndex is fixed by the constructor body alone.
	 */
	constructor(
		index: Int,
		clientArchiveId: String,
		mapper: CursorMapper,
		database: SyncDao,
	) : super(database.getShelfArchiveForSyncMergeQueries, mapper) {
		queryIndex = 11
		this.database = database
		this.key = clientArchiveId
	}

	constructor(
		index: Int,
		resourceId: String,
		mapper: CursorRowMapper,
		database: SyncDao,
	) : super(database.getNoteResourceSummaryQueries, mapper) {
		queryIndex = 8
		this.database = database
		this.key = resourceId
	}

	/**
	 * Any index above 16 falls to getUserResource, which matches the else branch of execute.
	 */
	override fun toString(): String = when (queryIndex) {
		0 -> "UserData.sq:getBookChineseMode"
		1 -> "UserData.sq:getBookmarkDataIdForSync"
		2 -> "UserData.sq:getCloudSyncData"
		3 -> "UserData.sq:getCopySuffix"
		4 -> "UserData.sq:getDownloadDataByDownloadStatus"
		5 -> "UserData.sq:getFileDownloadData"
		6 -> "UserData.sq:getLastSyncKeyWithDataType"
		7 -> "UserData.sq:getNoteDataIdForSync"
		8 -> "UserData.sq:getNoteResourceSummary"
		9 -> "UserData.sq:getReadProgressEntity"
		10 -> "UserData.sq:getResourceTypeId"
		11 -> "UserData.sq:getShelfArchiveForSyncMerge"
		12 -> "UserData.sq:getShelfItemByResourceIdIgnoreStatus"
		13 -> "UserData.sq:getShelfResourceState"
		14 -> "UserData.sq:getShelfSearchHistoryByKeywords"
		15 -> "UserData.sq:getUserFileInfoList"
		16 -> "UserData.sq:getUserFileInfo"
		else -> "UserData.sq:getUserResource"
	}

	/**
	 * Each branch passes 1 as the placeholder count and binds key to parameter 1. The numeric
	 * first argument is the statement identifier, which the driver can use to reuse a prepared
	 * statement.
	 */
	override fun execute(): SqlCursor = when (queryIndex) {
		0 -> database.driver.executeQuery(
			-1465904669,
			"SELECT resourceId, mode, lastUpdateTime\nFROM BookChineseMode\nWHERE resourceId = ?",
			1,
		) {
			bindString(1, key)
		}

		// Returns a row for each bookmark with that dataId, so an empty cursor means none exists
		// locally. Query 7 does the same check for notes.
		1 -> database.driver.executeQuery(
			1447344805,
			"SELECT dataId FROM Bookmark WHERE dataId=?",
			1,
		) {
			bindString(1, key)
		}

		// SELECT * returns the columns in the table's declared order, so the mapper must read them
		// in that order.
		2 -> database.driver.executeQuery(
			1780364694,
			"SELECT * FROM CloudSync WHERE dataId=?",
			1,
		) {
			bindString(1, key)
		}

		3 -> database.driver.executeQuery(
			-1475885750,
			"""
      |SELECT resourceId, name, authors, copyright
      |FROM UserResource
      |WHERE resourceId = ?""".trimMargin(),
			1,
		) {
			bindString(1, key)
		}

		// key is compared with downloadStatus as a bound string, and results come oldest
		// createTime first.
		4 -> database.driver.executeQuery(
			-1839097753,
			"""
      |SELECT fileId, resourceId, resourceTypeId, md5, downloadStatus, fileType,
      |           fileDir, fileName, downloadSize, fileSize, actualFileName, actualFileSize, createTime, lastUpdateTime
      |FROM FileDownload
      |WHERE downloadStatus = ?
      |ORDER BY createTime""".trimMargin(),
			1,
		) {
			bindString(1, key)
		}

		5 -> database.driver.executeQuery(
			230476562,
			"""
      |SELECT
      |    fileId,
      |    resourceId,
      |    resourceTypeId,
      |    md5,
      |    downloadStatus,
      |    fileType,
      |    fileDir,
      |    fileName,
      |    downloadSize,
      |    fileSize,
      |    actualFileName,
      |    actualFileSize,
      |    createTime,
      |    lastUpdateTime
      |FROM FileDownload
      |WHERE fileId = ?""".trimMargin(),
			1,
		) {
			bindString(1, key)
		}

		6 -> database.driver.executeQuery(
			537746100,
			"""
      |SELECT lastSyncKey
      |FROM NewestCloudSyncKey
      |WHERE dataType = ?""".trimMargin(),
			1,
		) {
			bindString(1, key)
		}

		7 -> database.driver.executeQuery(
			2051608425,
			"SELECT dataId FROM Note WHERE dataId=?",
			1,
		) {
			bindString(1, key)
		}

		8 -> database.driver.executeQuery(
			2091884482,
			"""
      |SELECT resourceId, name, cover, authors, productId, lastUpdateTime
      |FROM NoteResourceSummary
      |WHERE resourceId = ?""".trimMargin(),
			1,
		) {
			bindString(1, key)
		}

		9 -> database.driver.executeQuery(
			-441377334,
			"""
      |SELECT resourceId, resourceTypeId, pagePath, firstWordOffset, progress ,summary,
      |                       uploadStatus, versionCode, syncKey, lastUpdateTime, localRevision
      |FROM BookProgress
      |WHERE resourceId = ?""".trimMargin(),
			1,
		) {
			bindString(1, key)
		}

		// Reads only resourceTypeId from the same table that query 17 reads in full. An empty
		// cursor means there is no UserResource row for that resourceId.
		10 -> database.driver.executeQuery(
			2123189191,
			"""
      |SELECT resourceTypeId
      |FROM UserResource
      |WHERE resourceId = ?""".trimMargin(),
			1,
		) {
			bindString(1, key)
		}

		// The LEFT JOIN keeps shelf archives that have no CloudArchive row and gives them a NULL
		// uploadStatus.
		11 -> database.driver.executeQuery(
			1967828496,
			"""
      |SELECT SA.archiveName, SA.status, SA.lastUpdateTime, CA.uploadStatus
      |FROM ShelfArchive AS SA
      |LEFT JOIN CloudArchive AS CA ON SA.clientArchiveId = CA.clientArchiveId
      |WHERE SA.clientArchiveId = ?""".trimMargin(),
			1,
		) {
			bindString(1, key)
		}

		// No status condition is applied, so a shelf item is returned whatever its status.
		12 -> database.driver.executeQuery(
			-1492741923,
			"""
      |SELECT resourceId, itemId, resourceName, resourceTypeId, clientArchiveId, cover,
      |       status, syncKey, lastVisitTime, createTime,lastUpdateTime, uploadStatus
      |FROM ShelfItem
      |WHERE resourceId = ?""".trimMargin(),
			1,
		) {
			bindString(1, key)
		}

		13 -> database.driver.executeQuery(
			505284925,
			"""
      |SELECT
      |    resourceId,
      |    ownershipType,
      |    trialPercent,
      |    resourceTrialEnabled,
      |    canDownload,
      |    trialUnavailableReason,
      |    allowTTS,
      |    trialToc,
      |    status,
      |    lastUpdateTime,
      |    allowTranslation
      |FROM ShelfResourceState
      |WHERE resourceId = ?""".trimMargin(),
			1,
		) {
			bindString(1, key)
		}

		// The identifier is null because the text varies with key. A null key yields IS ?, which
		// matches rows whose keywords is NULL, and the alias relabels the column as keyWords.
		14 -> database.driver.executeQuery(
			null,
			"""
      |SELECT searchId, keywords AS "keyWords", createTime, updateTime
      |FROM ShelfSearchHistory
      |WHERE keywords ${if (key == null) "IS" else "="} ?
    """.trimMargin(),
			1,
		) {
			bindString(1, key)
		}

		// Query 15 lists every file for a resource, while query 16 fetches one file by fileId with
		// the same columns in the same order.
		15 -> database.driver.executeQuery(
			878754455,
			"""
      |SELECT fileId, resourceId, fileName, fileType, trial, md5, fileFormatVersion, actualFileSize,fileSize
      |FROM UserFileInfo
      |WHERE resourceId = ?""".trimMargin(),
			1,
		) {
			bindString(1, key)
		}

		16 -> database.driver.executeQuery(
			1595632217,
			"""
      |SELECT fileId, resourceId, fileName, fileType, trial, md5, fileFormatVersion, actualFileSize,fileSize
      |FROM UserFileInfo
      |WHERE fileId=?""".trimMargin(),
			1,
		) {
			bindString(1, key)
		}

		else -> database.driver.executeQuery(
			1990426141,
			"""
      |SELECT resourceId,orderId,resourceTypeId,abbrName,attributes,authors,copyright,cover,
      |       dataFileName,description,language,name,status,updateSyncKey,purchasedSyncKey,orderDate,allowTranslation,allowTTS,
      |       productId,price,originalPrice,availableForWdBible,trialPercent,categories,trialToc,resourceTrialEnabled,canDownload,trialUnavailableReason
      |FROM UserResource
      |WHERE resourceId = ?""".trimMargin(),
			1,
		) {
			bindString(1, key)
		}
	}
}

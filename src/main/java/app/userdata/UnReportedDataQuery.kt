/*
 * Runs a SQLDelight query that pages through Bookmark or Note rows, joined to their CloudSync
 * entry, by upload status and data type. The constructor used sets variant and the listener list
 * given to Query. execute builds that variant's SQL and leaves binding its six parameters to
 * StatementBinder2, with case 21 for bookmarks or 22 for notes. Rows come in ascending dataId
 * after afterDataId, at most limit at a time, so the last dataId returned can serve as the next
 * page's start.
 */
package app.userdata

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.db.SqlCursor

/**
 * The overload is picked by mapper type: CursorRowMapper reads Bookmark rows, CursorMapper reads
 * Note rows, each with its own listener list.
 */
class UnReportedDataQuery : Query<Any> {
    val database: SyncDao
    /**
     * 0 selects the Bookmark query and 1 the Note query; execute and toString both branch on it.
     */
    val variant: Int
    /**
     * A null value switches the SQL comparison to IS, because `= NULL` never matches. With IS
     * NULL, rows that have no CloudSync entry can also pass the filter.
     */
    val uploadStatus: Int?
    val dataType: String?
    val afterDataId: String
    /**
     * Sent as the LIMIT parameter, so it caps the rows per page.
     */
    val limit: Long
    val retryTime: Long

    constructor(
        database: SyncDao,
        uploadStatus: Int?,
        dataType: String?,
        afterDataId: String,
        limit: Long,
        retryTime: Long,
        mapper: CursorMapper,
    ) : super(database.queryListeners49, mapper) {
        variant = 1
        this.database = database
        this.uploadStatus = uploadStatus
        this.dataType = dataType
        this.afterDataId = afterDataId
        this.limit = limit
        this.retryTime = retryTime
    }

    constructor(
        database: SyncDao,
        uploadStatus: Int?,
        dataType: String?,
        afterDataId: String,
        limit: Long,
        retryTime: Long,
        mapper: CursorRowMapper,
    ) : super(database.queryListeners41, mapper) {
        variant = 0
        this.database = database
        this.uploadStatus = uploadStatus
        this.dataType = dataType
        this.afterDataId = afterDataId
        this.limit = limit
        this.retryTime = retryTime
    }

    override fun execute(): SqlCursor = when (variant) {
        0 -> {
            // The text changes with whether uploadStatus and dataType are null, so no cache
            // identifier is passed to executeQuery. The retry clause admits a row when its first
            // parameter is negative, when no SyncUploadRetry row matches the row's type, dataId
            // and localRevision, or when the retry has no permanentCode and retryAt is at most the
            // second parameter.
            val sql = """
                    |SELECT A.dataId, resourceId, tocTitle, summary, filePosition, pagePath, firstWordOffset, dataStatus, versionCode, createTime, lastUpdateTime,
                    |B.remoteId, B.conflictRemoteId, B.syncKey, B.dataType, B.uploadStatus, B.localRevision -- 这行是cloudSync的参数
                    |FROM Bookmark AS A
                    |LEFT JOIN CloudSync AS B ON A.dataId = B.dataId
                    |LEFT JOIN SyncUploadRetry AS Retry ON Retry.dataType = B.dataType AND Retry.dataId = A.dataId AND Retry.localRevision = B.localRevision
                    |WHERE B.uploadStatus ${if (uploadStatus == null) "IS" else "="} ? AND B.dataType ${if (dataType == null) "IS" else "="} ?
                    |  AND A.dataId > ?
                    |  AND (? < 0 OR Retry.dataId IS NULL OR (Retry.permanentCode IS NULL AND Retry.retryAt <= ?))
                    |ORDER BY A.dataId ASC
                    |LIMIT ?
                    """.trimMargin()
            database.driver.executeQuery(null, sql, 6, StatementBinder2(21, this))
        }

        else -> {
            // Same paging and retry filter as the bookmark query, but rows whose pagePath is empty
            // or only spaces are left out.
            val sql = """
                    |SELECT A.dataId, resourceId, highlightColorType, summary, filePosition, pagePath, wordStartOffset, wordEndOffset, markStyle,
                    |       noteTitle, noteText, tocTitle, dataStatus, versionCode, createTime, lastUpdateTime,
                    |       B.remoteId, B.conflictRemoteId, B.syncKey, B.dataType, B.uploadStatus, B.localRevision -- 这个是cloudSync的参数
                    |FROM Note AS A
                    |LEFT JOIN CloudSync AS B ON A.dataId = B.dataId
                    |LEFT JOIN SyncUploadRetry AS Retry ON Retry.dataType = B.dataType AND Retry.dataId = A.dataId AND Retry.localRevision = B.localRevision
                    |WHERE B.uploadStatus ${if (uploadStatus == null) "IS" else "="} ? AND B.dataType ${if (dataType == null) "IS" else "="} ? AND TRIM(pagePath) != ''
                    |  AND A.dataId > ?
                    |  AND (? < 0 OR Retry.dataId IS NULL OR (Retry.permanentCode IS NULL AND Retry.retryAt <= ?))
                    |ORDER BY A.dataId ASC
                    |LIMIT ?
                    """.trimMargin()
            database.driver.executeQuery(null, sql, 6, StatementBinder2(22, this))
        }
    }

    /**
     * Returns the query's label from UserData.sq, not any row data.
     */
    override fun toString(): String = when (variant) {
        0 -> "UserData.sq:getUnReportBookmarkList"
        else -> "UserData.sq:getUnReportNoteDataList"
    }
}

/*
 * Runs one of two fixed SQL reads as a single Query type, choosing between them by the kind that
 * each constructor sets. The first constructor takes a QueryDatabase and sets kind 0; the second
 * takes a SyncDao and sets kind 1. execute casts database back to the matching type, so kind and
 * database type must agree. Fields are named for kind 0: for kind 1, versionCode holds offset and
 * pageOffset holds count.
 */
package app.adapters

import app.userdata.CursorMapper
import app.userdata.StatementBinder2
import app.userdata.SyncDao
import app.talnenia.functions.StringUtils2
import com.squareup.sqldelight.db.SqlCursor
import database.DatabaseBase
import db.CursorReader
import com.squareup.sqldelight.Query

// Kind 0 reads the widget combine data list, kind 1 reads the notes of a page.
class NoteQuery : Query<Any> {
    val kind: Int
    val database: DatabaseBase
    val resourceId: String?
    val pagePath: Any?
    val versionCode: Int
    val pageOffset: Int

    constructor(
        database: QueryDatabase,
        versionCode: Int,
        pagePath: Int?,
        pageOffset: Int,
        resourceId: String?,
        mapper: (SqlCursor) -> Any,
    ) : super(database.widgetCombineEntityQueries, mapper) {
        this.kind = 0
        this.database = database
        this.resourceId = resourceId
        this.pagePath = pagePath
        this.versionCode = versionCode
        this.pageOffset = pageOffset
    }

    constructor(
        database: SyncDao,
        resourceId: String,
        pagePath: String,
        offset: Int,
        count: Int,
        mapper: CursorMapper,
    ) : super(database.pageNoteQueries, mapper) {
        this.kind = 1
        this.database = database
        this.resourceId = resourceId
        this.pagePath = pagePath
        this.versionCode = offset
        this.pageOffset = count
    }

    override fun toString(): String {
        return when (kind) {
            0 -> "AppData.sq:getWidgetCombineDataList"
            else -> "UserData.sq:getPageNoteList"
        }
    }

    override fun execute(): CursorReader {
        // Any kind other than 0 runs the Note query. TRIM of a NULL conflictRemoteId is NULL, so
        // notes with no CloudSync row fail the empty-string test.
        return when (kind) {
            // With a null resourceId the language test becomes IS ?, since = against NULL is never
            // true in SQL. The null identifier keeps the driver from caching this SQL, whose text
            // changes with resourceId.
            0 -> (this.database as QueryDatabase).driver.executeQuery(
                null, StringUtils2.trimMargin(
                    "\n    |SELECT C.containerId, C.containerKey, C.containerTitle, C.homeType, C.status, C.language, C.syncKey, C.displayOrder,\n    | V.versionId, MAX(V.versionCode), V.dataSourceMethod\n    |FROM NewWidgetContainer AS C\n    |LEFT JOIN WidgetVersion AS V ON C.containerId = V.containerId\n    |WHERE C.homeType = ? AND V.versionCode <= ? AND C.status = ? AND C.language " + (if (this.resourceId == null) "IS" else "=") + " ?\n    |GROUP BY V.containerId\n    |ORDER BY C.displayOrder\n    "
                ), 4, {
                    // Values bind in placeholder order: versionCode fills the homeType test,
                    // pagePath the versionCode bound, and pageOffset the status test.
                    bindLong(1, versionCode.toLong())
                    // A null pagePath binds SQL NULL.
                    bindLong(2, (pagePath as Int?)?.toLong())
                    bindLong(3, pageOffset.toLong())
                    bindString(4, resourceId)
                }
            )
            else -> (this.database as SyncDao).driver.executeQuery(
                -1413564285,
                """
SELECT N.dataId, resourceId, highlightColorType, summary, filePosition, pagePath, wordStartOffset, wordEndOffset, markStyle,
       noteTitle, noteText,tocTitle, dataStatus, versionCode, createTime, lastUpdateTime, CS.remoteId, CS.conflictRemoteId
FROM Note AS N
LEFT JOIN CloudSync AS CS ON N.dataId = CS.dataId
WHERE resourceId = ? AND pagePath = ? AND wordStartOffset >= ?
                 AND wordStartOffset <= ? AND dataStatus = ?
                 AND TRIM(conflictRemoteId) = ''
ORDER BY filePosition, wordStartOffset""".trimIndent(),
                5, StatementBinder2(1, this)
            )
        }
    }
}

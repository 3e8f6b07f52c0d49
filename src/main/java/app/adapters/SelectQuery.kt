/*
 * Wraps five read queries in one SQLDelight Query subclass. Each constructor records a variant
 * number, its owner object and one argument. execute and toString branch on that variant to choose
 * the SQL, how the owner is cast back and what gets bound. The owner's query list and the row
 * mapper go to the Query base class. Variants 1, 3 and 4 build their SQL text at call time and
 * pass a null identifier. Variants 0 and 2 use fixed SQL with a fixed identifier.
 */
package app.adapters

import app.dispatch.DispatchOrder
import app.functions.CursorFunction
import app.store.bindings.QueueRegistry
import app.userdata.CursorMapper
import app.userdata.CursorRowMapper
import app.userdata.SyncDao
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.db.SqlCursor
import db.SqlStatement

class SelectQuery : Query<Any> {
    /**
     * Picks the branch in execute and toString; each constructor sets it once to a value from 0 to
     * 4.
     */
    @JvmField
    val variant: Int
    /**
     * execute casts this back to the type that its variant's constructor accepted.
     */
    @JvmField
    val database: Any
    /**
     * The only bound value: a String, a nullable String, a nullable Int or a Collection, depending
     * on the variant.
     */
    @JvmField
    val argument: Any?

    constructor(database: DispatchOrder, usfm: String?, mapper: CursorFunction) : super(database.chapterVerseCountQueries, mapper) {
        this.variant = 1
        this.database = database
        this.argument = usfm
    }

    constructor(database: QueueRegistry, key: String, mapper: (SqlCursor) -> Any) : super(database.activeEntries, mapper) {
        this.variant = 2
        this.database = database
        this.argument = key
    }

    constructor(database: SyncDao, uploadStatus: Int?, mapper: CursorRowMapper) : super(database.needUploadArchiveListQueries, mapper) {
        this.variant = 3
        this.database = database
        this.argument = uploadStatus
    }

    constructor(database: WidgetObserverHub, user_id: String, mapper: (SqlCursor) -> Any) : super(database.listeners, mapper) {
        this.variant = 0
        this.database = database
        this.argument = user_id
    }

    constructor(database: SyncDao, resourceId: Collection<*>, mapper: CursorRowMapper) : super(database.readProgressLastUpdateTimeListQueries, mapper) {
        this.variant = 4
        this.database = database
        this.argument = resourceId
    }

    override fun execute(): SqlCursor {
        when (variant) {
            0 -> {
                return (database as WidgetObserverHub).database.executeQuery(
                    -438060746,
                    "SELECT * FROM login_history WHERE user_id = ?",
                    1, { statement: SqlStatement -> statement.bindString(1, argument as String) }
                )
            }

            1 -> {
                val parametersCount = 1
                // A bound NULL never matches with "=", so a null argument switches the clause to
                // "USFM IS ?". IFNULL turns an empty match into 0.
                val main = if (argument == null) "IS" else "="
                // The identifier is null because the SQL text changes with the argument.
                return (database as DispatchOrder).driver.executeQuery(
                    null, """
    |SELECT  IFNULL(MAX(verse), 0)
    |FROM bible_content
    |WHERE USFM $main ?
    """.trimMargin(),
                    parametersCount, { statement: SqlStatement -> statement.bindString(1, argument as String?) }
                )
            }

            2 -> {
                return (database as QueueRegistry).database.executeQuery(
                    1604284453,
                    "SELECT serverId, title, key, createTime, lastUpdateTime FROM SpeedUpServer\nWHERE key = ?",
                    1, { statement: SqlStatement -> statement.bindString(1, argument as String) }
                )
            }

            3 -> {
                // This local holds the comparison operator, not the status, chosen as in variant
                // 1.
                val uploadStatus = if (argument == null) "IS" else "="

                // Binding is handed to a CursorMapper built with this query instead of a lambda.
                return (database as SyncDao).driver.executeQuery(
                    null, """
    |SELECT SA.clientArchiveId, SA.archiveId, SA.archiveName, SA.archiveCover, SA.status, SA.createTime, SA.lastUpdateTime,
    |CA.syncKey,CA.uploadStatus
    |FROM ShelfArchive AS SA
    |LEFT JOIN CloudArchive AS CA ON SA.clientArchiveId == CA.clientArchiveId
    |WHERE CA.uploadStatus $uploadStatus ?
    """.trimMargin(),
                    1, CursorMapper(28, this)
                )

            }

            else -> {
                // Variant 4, and any other value, ends up here; an argument that is not a
                // Collection fails this cast.
                val collection = argument as Collection<*>

                // An empty collection gives "IN ()" and binds nothing; the size is also the
                // parameter count passed to executeQuery.
                val parametersSize = collection.size
                // One "?" placeholder per element, e.g. "(?,?,?)"
                val registersList = if (parametersSize == 0) "()" else {
                    buildString(parametersSize + 2) {
                        append("(?")
                        repeat(parametersSize - 1) {
                            append(",?")
                        }
                        append(')')
                    }
                }

                // An element that is neither a String nor null fails its cast at bind time.
                return (database as SyncDao).driver.executeQuery(
                    null, """
      |SELECT resourceId, lastUpdateTime
      |FROM BookProgress
      |WHERE resourceId IN $registersList
      """.trimMargin(),
                    collection.size, { statement: SqlStatement ->
                        // Positions are 1-based; every element is bound as a nullable string.
                        collection.forEachIndexed { index, value -> statement.bindString(index + 1, value as String?) }
                    }
                )

            }
        }
    }

    /**
     * Labels each variant by source file and query name; variant 4 shares the else label with any
     * unexpected value.
     */
    override fun toString(): String {
        return when (variant) {
            0 -> "LoginHistory.sq:selectLoginHistoryByUserId"
            1 -> "Bible.sq:getChapterVerseCount"
            2 -> "APIServer.sq:getSpeedUpServerByKey"
            3 -> "UserData.sq:getAllNeedUploadArchiveList"
            else -> "UserData.sq:getReadProgressLastUpdateTimeList"
        }
    }
}

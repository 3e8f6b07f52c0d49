/*
 * Keeps one user's data in an SQLite file named from the user id, and reads and writes shelf
 * items, archives, reading progress, file downloads, resource file info, resource state and
 * cloud-sync bookkeeping. The constructor opens the driver, builds the generated queries, builds a
 * text codec from the user id and key provider, and runs an initializer at once. If that throws,
 * the driver is closed and the error rethrown. Most writes run the driver statement under a
 * numeric identifier, then call notifyQueries with the same identifier so listeners on the touched
 * tables are told. saveSyncData, saveRemoteIdMapping and flushPending open their own transactions
 * and call existsData and incrementLocalRevision inside them. buildResourceDownload turns
 * UserFileInfo and FileDownload rows into download info for every shelf listing.
 */
package account.store

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.analytics.DownloadProgressFunction as ArtifactFetch
import app.adapters.SelectQuery as SelectUndoneArchiveQuery
import app.adapters.RowMapper11 as ShelfStateRowMapper
import app.library.ResourceAttribute
import app.userdata.StringBinder
import app.constants.UploadStatus as BaseState
import app.constants.ContentType
import app.constants.DownloadState
import app.constants.ValidityStatus
import com.pelnetec.talnenia.entity.resource.DownloadInfo
import app.resource.ResourceDownloadInfo
import app.collect.SqlDriver as UserSqlDriver
import app.entity.DownloadTask
import com.pelnetec.talnenia.entity.NoteEntity
import app.entity.SyncData
import app.holder.ReaderStoreBridge
import app.core.TextCodec
import keys.KeyProvider
import kotlinx.serialization.builtins.ListSerializer
import lambdas.IntLimitFactory
import app.logging.EventLogger
import queries.QueryFactory
import entity.store.serializers.LicenseType as EventDispatcher
import com.pelnetec.talnenia.entity.store.FileEntity
import com.pelnetec.talnenia.entity.store.TrialTocNodeEntity as TrialTocItem
import app.library.CloudSync
import app.library.FileDownload
import app.library.BookProgress as ShelfBookProgressRow
import app.library.ShelfResourceState as ShelfResourceStateRow
import app.library.SyncUploadRetry
import app.library.UserFileInfo as UserFileInfoRow
import app.library.UserResource
import com.pelnetec.talnenia.constants.DownloadStatus
import records.DownloadRecord
import app.api.ApiHolder as JsonProvider
import kotlinx.serialization.builtins.serializer
import com.pelnetec.talnenia.entity.shelf.ReadProgressEntity as BookProgressEntity
import com.pelnetec.talnenia.entity.shelf.HomeShelfItemCombineEntity
import com.pelnetec.talnenia.entity.shelf.ShelfDataType as HomeShelfItemType
import app.shelf.entity.ShelfResourceStateEntity
import com.pelnetec.talnenia.entity.shelf.ShelfArchiveItemEntity
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import app.sync3.TrialTargetResult
import sync.TrialTargets
import transactions.TransactionHelper
import userdata.AttributeBinder
import app.userdata.CursorMapper
import app.userdata.CursorRowMapper
import app.userdata.FileEntityFactory as DownloadRowMapper
import app.userdata.RowFactory as IndexedRowMapper
import app.userdata.ResourceRecordFactory as NoteRowMapper
import app.userdata.MultiRowFactory as QueryDriver
import app.userdata.ShelfArchiveBinder
import app.userdata.TableListSupplier
import app.userdata.UserDataQuery as SelectByIdAndStatusQuery
import app.userdata.UserDataQuery2 as SelectByKeyQuery
import app.userdata.ShelfQuery as SelectByStatusQuery
import app.userdata.BookListQuery as SelectHomeShelfQuery
import app.userdata.UserDataListQuery as SelectPagedQuery
import app.userdata.BookResolution as SelectSyncUploadRetryQuery
import app.userdata.UnReportedDataQuery as SelectUnsyncedQuery
import userdata.ShelfResourceStateBinder
import app.userdata.TableListSupplier as TableNotifier
import app.userdata.StringBlankLongBinder
import app.userdata.StringLongBinder
import app.userdata.SyncDao as UserDataQueries
import app.userdata.SyncDatabase as UserDatabase
import userdata.UserDatabaseSchema
import userdata.UserFileInfoBinder
import app.userdata.ValueSupplier

/**
 * The factory's first value is cast to Context and its second to a nullable KeyProvider; a factory
 * holding other types fails here with a ClassCastException before any database work.
 */
class UserDbHelper(userId: String, factory: ReaderStoreBridge) {
    /**
     * The file name must stay the same as the one the vacuum callback resolves with
     * getDatabasePath below; otherwise the callback opens a different file.
     */
    val database: UserSqlDriver = UserSqlDriver(UserDatabaseSchema, factory.first as Context, "user_data_$userId.db")
    val dao: UserDataQueries

    /** The same queries as [dao]; several transaction bodies read them under this name. */
    val queries: UserDataQueries get() = dao
    /**
     * Decodes stored summaries in getShelfEntity, keyed by the resource id; built from the user id
     * and the optional key provider.
     */
    val keyManager: TextCodec
    val initializer: UserDbInitializer

    init {
        val userDatabase = UserDatabase(database)
        // dao and the queries getter both point at this single syncDao, so every method shares one
        // query object and its listeners.
        dao = userDatabase.syncDao
        keyManager = TextCodec(userId, factory.second as KeyProvider?)
        // The callback opens a second, independent connection to the same file by its absolute
        // path rather than going through the driver.
        initializer = UserDbInitializer(userDatabase, keyManager) {
            // Runs VACUUM when the database file has free pages, and reports whether it still has
            // some afterwards; false when nothing was needed or the file could not be opened.
            runCatching {
                // Flag 0 is SQLiteDatabase.OPEN_READWRITE, which VACUUM needs; use closes this
                // extra connection whether the check, the VACUUM or the recheck returns or throws.
                SQLiteDatabase.openDatabase((factory.first as Context).getDatabasePath("user_data_$userId.db").absolutePath, null, 0).use { db ->
                    ReaderStoreBridge.needsVacuum(db) && run { db.execSQL("VACUUM"); ReaderStoreBridge.needsVacuum(db) }
                }
            }.getOrDefault(false)
        }
        // The constructor throws on failure, so no caller ever gets a reference to close the
        // driver; it is closed here before the error propagates.
        try {
            initializer.initialize()
        } catch (t: Throwable) {
            database.close()
            throw t
        }
    }

    fun saveBookXml(fileId: String) {
        val currentTime = System.currentTimeMillis()
        // REPLACE overwrites any row that collides on the table's key with a fresh one stamped
        // with the current time; the binder is given only the file id and that time.
        dao.driver.execute(917446185, "REPLACE INTO BookXmlData(fileId, xmlData, lastUpdateTime)\nVALUES(?, ?, ?)", StringBlankLongBinder(fileId, currentTime))
        dao.notifyQueries(917446185, TableListSupplier(dao, 21))
    }

    fun getArchiveMaxSyncId(): Long {
        // MAX over an empty CloudArchive yields NULL, which IFNULL turns into 0, so an empty table
        // gives 0 rather than null.
        val result = QueryFactory.create(
            -586478564,
            dao.listeners,
            dao.driver,
            "UserData.sq",
            "getArchiveMaxSyncId",
            "SELECT IFNULL(MAX(syncKey), 0)\nFROM CloudArchive",
            IntLimitFactory(15)
        ).executeAsOneOrNull() as Long?
        if (result != null) {
            // The null check covers executeAsOneOrNull returning no row at all; either way the
            // caller gets 0 when nothing is stored.
            return result
        }
        return 0L
    }

    fun listUndoneShelfBooks(): ArrayList<*> {
        val value = BaseState.UNDONE.value
        val mapper = ShelfBookItemEntity.Companion::mapperShelfItem
        // Rows whose upload status is UNDONE are the ones still waiting to be uploaded
        // (markShelfItemVisited sets this status).
        return SelectByStatusQuery(dao, value, CursorRowMapper(mapper, 9)).executeAsList() as ArrayList<*>
    }

    fun listUndoneArchives(): ArrayList<*> {
        val status = BaseState.UNDONE.value
        val mapper = ShelfArchiveItemEntity.Companion::mapperArchive
        return SelectUndoneArchiveQuery(dao, status, CursorRowMapper(mapper, 1)).executeAsList() as ArrayList<*>
    }

    fun listArchivesByStatus(dataStatus: ValidityStatus): ArrayList<*> {
        // flushPending runs first so each archive's lastUpdateTime already reflects the latest
        // visit of its items when the list is read.
        this.flushPending()
        val value = dataStatus.value
        val mapper = ShelfArchiveItemEntity.Companion::mapperArchive
        return SelectByStatusQuery(dao, value, CursorMapper(21, mapper)).executeAsList() as ArrayList<*>
    }

    fun existsData(dataId: String, contentType: String): Boolean {
        // Only notes and bookmarks can have local content here; any other content type returns
        // false without a query. saveSyncData and saveRemoteIdMapping rely on this check.
        val isNote = contentType == ContentType.Note.value
        if (isNote) {
            if (SelectByKeyQuery(dao, dataId, IntLimitFactory(19), 0.toByte()).executeAsOneOrNull() == null) {
                return false
            }
        } else {
            if (contentType != ContentType.Bookmark.value) {
                return false
            }
            if (SelectByKeyQuery(dao, dataId, IntLimitFactory(18)).executeAsOneOrNull() == null) {
                return false
            }
        }
        return true
    }

    fun listBookmarksAfter(localRevision: Long, fromCursor: Long, afterDataId: String): ArrayList<*> {
        val status = BaseState.UNDONE.value
        val value = ContentType.Bookmark.value
        val function1 = CursorRowMapper(QueryDriver(2), 18)
        // The query takes afterDataId, fromCursor, then localRevision, an order different from
        // this method's parameters; keep it when editing either side.
        return SelectUnsyncedQuery(dao, status, value, afterDataId, fromCursor, localRevision, function1).executeAsList() as ArrayList<*>
    }

    fun listNotesAfter(localRevision: Long, fromCursor: Long, afterDataId: String): ArrayList<*> {
        val status = BaseState.UNDONE.value
        val value = ContentType.Note.value
        val function1 = CursorMapper(3, NoteRowMapper())
        // Same paging query as listBookmarksAfter, but for the note type and mapped with the note
        // row mapper.
        return SelectUnsyncedQuery(dao, status, value, afterDataId, fromCursor, localRevision, function1).executeAsList() as ArrayList<*>
    }

    fun mergeSyncData(data: SyncData, syncId: String) {
        val expectedType = data.dataType
        // An empty dataType on the incoming record is accepted and takes syncId; only a different
        // non-empty type is refused.
        if (expectedType.length != 0 && expectedType != syncId) {
            throw IllegalStateException("Cloud sync data type collision")
        }

        // Content, summary, version, remote ids and sync key are copied. The record is saved with SUCCESS status.
        val merged = SyncData(data.dataId, syncId)
        merged.content = data.content
        merged.summary = data.summary
        merged.version = data.version
        merged.remoteId = data.remoteId
        merged.conflictRemoteId = data.conflictRemoteId
        merged.syncKey = data.syncKey
        this.saveSyncData(merged, BaseState.SUCCESS.value)
    }

    fun scheduleSyncRetry(dataType: String, dataId: String, localRevision: Long, permanentCode: Int?, now: Long) {
        val function1 = CursorRowMapper(IndexedRowMapper(1), 14)
        val existingRetry = SelectSyncUploadRetryQuery(dao, dataType, dataId, function1).executeAsOneOrNull() as SyncUploadRetry?
        var nextAttempt: Long
        // Attempts keep counting only while the local revision is unchanged; a new revision, or no
        // retry row, restarts at 1. The count is held at 64.
        if (existingRetry != null && existingRetry.localRevision == localRevision) {
            nextAttempt = existingRetry.attempts + 1L
            if (nextAttempt > 64L) {
                nextAttempt = 64L
            }
        } else {
            nextAttempt = 1L
        }
        // Backoff starts at 30 s, doubles per attempt and is capped at 30 min.
        var retryInterval = (1L shl (nextAttempt - 1L).coerceIn(0L, 6L).toInt()) * 30000L
        if (retryInterval > 1800000L) {
            retryInterval = 1800000L
        }
        // Saturates at Long.MAX_VALUE instead of overflowing when now is near the top of the
        // range.
        val scheduledRetryAt = if (now <= Long.MAX_VALUE - retryInterval) now + retryInterval else Long.MAX_VALUE
        // Only listed codes are kept: for book progress only 2, for other types 1, 2 or 4. Any
        // other code, or null, stores a null permanentCode.
        val retryStatus = if (dataType == ContentType.BookProgress.value) {
            if (permanentCode == 2) permanentCode else null
        } else {
            if (permanentCode == 1 || permanentCode == 2 || permanentCode == 4) permanentCode else null
        }

        // INSERT OR REPLACE replaces any existing row that collides on the table's key, so a retry
        // entry holds the latest attempt count, time and code.
        dao.driver.execute(
            57484285,
            "INSERT OR REPLACE INTO SyncUploadRetry(dataType, dataId, localRevision, attempts, retryAt, permanentCode)\nVALUES (?, ?, ?, ?, ?, ?)",
            ShelfArchiveBinder(dataType, dataId, localRevision, nextAttempt, scheduledRetryAt, retryStatus)
        )
        dao.notifyQueries(57484285, TableNotifier(dao, 29))
    }

    fun getShelfEntity(bookId: String?): BookProgressEntity? {
        // A null or empty id returns null without querying.
        if (bookId != null && bookId.length != 0) {
            val row = dao.observeResource(bookId).executeAsOneOrNull() as ShelfBookProgressRow?
            if (row != null) {
                val dataId = row.resourceId
                val data = row.summary
                // copy leaves the fetched row untouched and puts the decoded summary, decoded with
                // the resource id, into the entity.
                val decoded = row.copy(summary = keyManager.decode(dataId, data))
                return BookProgressEntity(decoded)
            }
        }
        return null
    }

    fun getShelfBook(resourceId: String): ShelfBookItemEntity? {
        val value = ValidityStatus.Valid.value
        val mapper = ShelfBookItemEntity.Companion::mapperShelfItem
        // Only items with Valid status are found; a missing item passes null to resolveBookItem,
        // which returns null.
        val item = SelectByIdAndStatusQuery(dao, resourceId, value, CursorRowMapper(mapper, 3), 0.toByte()).executeAsOneOrNull() as ShelfBookItemEntity?
        return this.resolveBookItem(item)
    }

    fun resolveBookItem(synchronizedList: ShelfBookItemEntity?): ShelfBookItemEntity? {
        var progressJson: String? = null
        if (synchronizedList == null) return null

        // Download info for the full (non-trial) edition is always attached, whether or not
        // authors are filled below.
        synchronizedList.resourceDownloadInfo = buildResourceDownload(synchronizedList.resourceId, EventDispatcher.FULL).toEntity()

        val existingProgress: Collection<*>? = synchronizedList.authorList
        // Authors are looked up only when the item has none. A missing resource row or an empty
        // authors column leaves the list as it was.
        if (existingProgress == null || existingProgress.isEmpty()) {
            val resourceExtra = getResourceExtra(synchronizedList.resourceId)
            if (resourceExtra != null) {
                progressJson = resourceExtra.authors
            }
            if (progressJson != null && progressJson.length != 0) {
                // The resource's authors column holds author objects; the shelf item keeps their names.
                synchronizedList.authorList = JsonProvider.json.decodeFromString(
                    ListSerializer(com.pelnetec.talnenia.entity.store.AuthorEntity.serializer()),
                    progressJson
                ).map { it.name }
            }
        }

        return synchronizedList
    }

    fun listHomeShelf(uri: Long, afterSyncTime: Long): ArrayList<*> {
        // flushPending runs first so archive entries carry their newest visit times.
        flushPending()
        val value = ValidityStatus.Valid.value
        val mapper = HomeShelfItemCombineEntity.Companion::mapperEntity
        val result = SelectHomeShelfQuery(dao, value, afterSyncTime, uri, CursorMapper(19, mapper)).executeAsList()
        for (entity in result as ArrayList<HomeShelfItemCombineEntity>) {
            // Only entries of type RESOURCE that carry a book get download info; archive entries
            // are returned unchanged.
            if (entity.dataType == HomeShelfItemType.RESOURCE) {
                val book = entity.bookItemEntity
                if (book != null) {
                    book.resourceDownloadInfo = buildResourceDownload(book.resourceId, EventDispatcher.FULL).toEntity()
                }
            }
        }
        return result
    }

    fun attachDownloadInfo(items: List<HomeShelfItemCombineEntity>) {
        // Same enrichment as the loop in listHomeShelf, for lists obtained elsewhere; entries are
        // changed in place.
        for (entity in items) {
            val book = entity.bookItemEntity
            if (entity.dataType == HomeShelfItemType.RESOURCE && book != null) {
                book.resourceDownloadInfo = buildResourceDownload(book.resourceId, EventDispatcher.FULL).toEntity()
            }
        }
    }

    /** Gives each book record of a shelf page its full-edition download info, as [attachDownloadInfo] does for the combined entities. */
    fun fillShelfDetails(items: List<app.shelf.entity.BookRecord>) {
        for (record in items) {
            val book = record.metadata
            // Records of another type, or with no metadata, are skipped.
            if (record.type == app.shelf.entity.ResourceType.RESOURCE && book != null) {
                book.resourceDownloadInfo = buildResourceDownload(book.resourceId, EventDispatcher.FULL).toEntity()
            }
        }
    }

    /** Every valid loose book of the shelf with its categories JSON (UserData.sq:getShelfListWithCategoriesJson), latest read first. */
    @Suppress("UNCHECKED_CAST")
    fun listShelfWithCategories(): List<app.shelf.entity.HomeShelfItemWithCategoriesEntity> {
        // The lambda's parameters follow the query's column order, so a change to the SQL columns
        // must be mirrored here. It passes null for one factory argument and narrows archiveStatus
        // from Long to Int.
        val mapper = { itemId: String?, resourceId: String, resourceName: String?, cover: String?, status: Int,
                       syncKey: Long?, createTime: Long?, lastUpdateTime: Long?, lastVisitTime: Long?,
                       clientArchiveId: String, archiveId: String?, archiveName: String?, archiveStatus: Long?,
                       uploadStatus: Int, progress: Int?, categoriesJson: String ->
            app.shelf.entity.HomeShelfItemWithCategoriesEntity(
                app.shelf.entity.HomeShelfItemCombineFactory.create(
                    itemId, resourceId, resourceName, cover, status, syncKey, createTime, lastUpdateTime,
                    lastVisitTime, clientArchiveId, archiveId, archiveName, null, archiveStatus?.toInt(),
                    uploadStatus, progress,
                ),
                categoriesJson,
            )
        }
        return SelectByStatusQuery(dao, ValidityStatus.Valid.value, CursorRowMapper(mapper, 21), 0.toByte())
            .executeAsList() as List<app.shelf.entity.HomeShelfItemWithCategoriesEntity>
    }

    fun listArchiveBooks(afterSyncTime: Long, timeId: Long, clientArchiveId: String): ArrayList<ShelfBookItemEntity> {
        val value = ValidityStatus.Valid.value
        val mapper = ShelfBookItemEntity.Companion::mapperGetArchiveBookList
        val books = SelectPagedQuery(dao, clientArchiveId, value, timeId, afterSyncTime, CursorRowMapper(mapper, 24)).executeAsList() as ArrayList<ShelfBookItemEntity>
        // map is used only for its side effect of setting each book's download info; the original
        // list is returned.
        books.map { it.resourceDownloadInfo = buildResourceDownload(it.resourceId, EventDispatcher.FULL).toEntity() }
        return books
    }

    fun countValidArchives(clientArchiveId: String): Int {
        val value = ValidityStatus.Valid.value
        // The count comes back as a Number and is narrowed through Long to Int, so a count above
        // Int.MAX_VALUE would wrap.
        return (SelectByIdAndStatusQuery(dao, clientArchiveId, value, IntLimitFactory(17), 0.toByte()).executeAsOne() as Number).toLong().toInt()
    }

    fun saveDataIdStatus(status: Int, dataId: String) {
        // The status change runs as a DataStatusTask inside one transaction; unlike
        // saveDataStatus, an empty dataId is not filtered out here.
        val dispatcher = DataStatusTask(this, dataId, status)
        TransactionHelper.inTransaction(dao, dispatcher)
    }

    fun saveDataStatus(status: Int, dataId: String) {
        // An empty dataId returns without opening a transaction.
        if (dataId.length == 0) return
        val dispatcher = DataStatusTask(this, status, dataId, 0)
        TransactionHelper.inTransaction(dao, dispatcher)
    }

    fun saveRemoteIdMapping(type: Int, remoteId: String, dataId: String) {
        // An empty dataId returns at once. The stored conflictRemoteId is cleared to an empty
        // string and type becomes the new uploadStatus.
        if (dataId.length == 0) return
        TransactionHelper.inTransaction(dao) {
            // Nothing changes without a stored cloud sync row or without the local data it
            // belongs to. Only an UNDONE status (type) also raises the local revision.
            val sync = dao.observeNote(dataId).executeAsOneOrNull() as CloudSync?
            if (sync != null && existsData(dataId, sync.dataType)) {
                if (type == BaseState.UNDONE.value) {
                    incrementLocalRevision(sync)
                }
                dao.driver.execute(-1163833014, "UPDATE CloudSync SET remoteId=?, conflictRemoteId=?, uploadStatus=?\nWHERE dataId = ?") {
                    bindString(1, remoteId)
                    bindString(2, "")
                    bindLong(3, type.toLong())
                    bindString(4, dataId)
                }
                dao.notifyQueries(-1163833014, TableListSupplier(dao, 7))
            }
        }
    }

    /** Stamps now as the last visit of [resourceId]'s shelf item and marks it for upload again. */
    fun markShelfItemVisited(resourceId: String) {
        // Every ShelfItem row with this resourceId is updated; none changes when there is no
        // match. The new lastVisitTime is what flushPending later copies to the item's archive.
        dao.driver.execute(328986452, "UPDATE ShelfItem\nSET lastVisitTime = ?, uploadStatus = ?\nWHERE resourceId = ?") {
            bindLong(1, System.currentTimeMillis())
            bindLong(2, BaseState.UNDONE.value.toLong())
            bindString(3, resourceId)
        }
        dao.notifyQueries(328986452, TableListSupplier(dao, 22))
    }

    fun flushPending() {
        // For each valid archive, the newest visit among its valid items is compared with the
        // archive's lastUpdateTime, and the archive is changed only when that visit is later. For
        // example, an archive at 1000 with an item visited at 1500 is set to 1500 and marked
        // UNDONE; one at 2000 is left alone.
        TransactionHelper.inTransaction(dao) {
            val valid = ValidityStatus.Valid.value
            val mapper = ShelfArchiveItemEntity.Companion::mapperArchive
            for (archive in SelectByStatusQuery(dao, valid, CursorMapper(21, mapper)).executeAsList() as List<ShelfArchiveItemEntity>) {
                val archiveId = archive.clientArchiveId
                val latestVisit = SelectByIdAndStatusQuery(dao, archiveId, valid, IntLimitFactory(24)).executeAsOne() as Long
                if (latestVisit > archive.lastUpdateTime) {
                    dao.driver.execute(
                        null,
                        "\n    |UPDATE ShelfArchive\n    |SET lastUpdateTime = (\n    |    SELECT MAX(lastVisitTime) FROM ShelfItem\n    |    WHERE clientArchiveId = ? AND status = ?\n    |)\n    |WHERE clientArchiveId = ? AND status = ?\n    ".trimMargin()
                    ) {
                        bindString(1, archiveId)
                        bindLong(2, valid.toLong())
                        bindString(3, archiveId)
                        bindLong(4, valid.toLong())
                    }
                    dao.notifyQueries(1387932187, TableListSupplier(dao, 0))
                    // The archive's upload status goes back to UNDONE, so the new time is synced.
                    dao.updateCloudArchiveUploadStatus(BaseState.UNDONE.value, archiveId)
                }
            }
        }
    }

    fun saveShelfEntity(entity: BookProgressEntity, forceSync: Long, prepared: Int, id: Long?) {
        // The progress save runs as an ArtifactFetch built with this helper and the arguments,
        // inside one transaction.
        val dispatcher = ArtifactFetch(this, entity, prepared, id, forceSync)
        TransactionHelper.inTransaction(dao, dispatcher)
    }

    fun saveShelfResourceState(entity: ShelfResourceStateEntity) {
        val resourceId = entity.resourceId
        val ownershipType = entity.ownershipType
        val trialPercent = entity.trialPercent
        val trialEnabled = if (entity.trialAvailable) 1 else 0
        val canDownloadFlag = entity.canDownload
        // Without an explicit flag, purchased or trial-enabled resources are downloadable.
        val canDownload = if (canDownloadFlag != null) {
            if (canDownloadFlag != true) 0 else 1
        } else {
            if (ownershipType != "purchased" && !entity.trialAvailable) 0 else 1
        }
        val trialUnavailableReason = entity.trialUnavailableReason
        val allowTts = entity.allowTts
        val allowTranslation = entity.allowTranslation
        val toc = entity.trialToc
        // The trial table of contents is stored as a JSON list; getResourceState decodes the same
        // format.
        val tocJson = JsonProvider.json.encodeToString(ListSerializer(TrialTocItem.serializer()), toc as List<TrialTocItem>)
        val stateStatus = entity.status
        val nowEpochMillis = System.currentTimeMillis()
        // REPLACE swaps the whole row for this resource, and lastUpdateTime is always the moment
        // of this save.
        dao.driver.execute(
            1859024136,
            "REPLACE INTO ShelfResourceState(\n    resourceId,\n    ownershipType,\n    trialPercent,\n    resourceTrialEnabled,\n    canDownload,\n    trialUnavailableReason,\n    allowTTS,\n    trialToc,\n    status,\n    lastUpdateTime,\n    allowTranslation\n)\nVALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            ShelfResourceStateBinder(resourceId, ownershipType, trialPercent, trialEnabled, canDownload, trialUnavailableReason, allowTts, tocJson, stateStatus, nowEpochMillis, allowTranslation)
        )
        dao.notifyQueries(1859024136, TableListSupplier(dao, 8))
    }

    fun deleteFileDownload(download: DownloadTask) {
        // The task's description field holds the file id; buildResourceDownload compares it with
        // file ids in the same way.
        val fileId = download.description
        dao.driver.execute(1927700527, "DELETE FROM FileDownload\nWHERE fileId = ?", StringBinder(fileId, 22))
        dao.notifyQueries(1927700527, TableListSupplier(dao, 13))
    }

    fun deleteShelfResource(resourceId: String) {
        // After this, getResourceState returns null for the resource until a new state is saved.
        dao.driver.execute(1808706870, "DELETE FROM ShelfResourceState\nWHERE resourceId = ?", StringBinder(resourceId, 25))
        dao.notifyQueries(1808706870, TableListSupplier(dao, 19))
    }

    fun markArchiveDeleted(originalArchiveId: String) {
        // The deletion runs as a ShelfTransaction inside one transaction.
        val dispatcher = ShelfTransaction(this, originalArchiveId, 5)
        TransactionHelper.inTransaction(dao, dispatcher)
    }

    fun incrementLocalRevision(data: CloudSync) {
        // The revision is checked before the +1 so it never wraps. The check uses the revision
        // held by the passed row, not a fresh read.
        if (data.localRevision >= Long.MAX_VALUE) {
            throw IllegalStateException("Local sync revision exhausted")
        }
        val dataId = data.dataId
        dao.driver.execute(-1641779930, "UPDATE CloudSync SET localRevision=localRevision+1 WHERE dataId=?", StringBinder(dataId, 24))
        dao.notifyQueries(-1641779930, TableListSupplier(dao, 12))
    }

    fun getResourceFileId(resourceId: String): String {
        // A missing row or a null column both end as an empty string; migrationLicenseInfo turns
        // that back into null.
        val fileId = SelectByKeyQuery(dao, resourceId, IntLimitFactory(21) { it ?: "" }, '\u0000').executeAsOneOrNull() as String?
        return fileId ?: ""
    }

    /**
     * Every stored download, as (file id, resource, folder, file name, status). The file name is the
     * unpacked file's when there is one, else the downloaded file's.
     */
    fun listDownloadRecords(): List<DownloadRecord> {
        val records = ArrayList<DownloadRecord>()
        // Reads straight through the driver rather than the generated queries, so no mapper is
        // involved. The CASE picks fileName when actualFileName is null or empty.
        database.executeQuery(
            null,
            "SELECT fileId, resourceId, fileDir,\n    CASE WHEN actualFileName IS NULL OR actualFileName = '' THEN fileName ELSE actualFileName END,\n    downloadStatus\nFROM FileDownload",
            0,
            null,
        ).use { cursor ->
            while (cursor.next()) {
                // The constructor takes file id, folder, name and status, then the resource id
                // last (empty when null), which is not the SELECT order.
                records.add(
                    DownloadRecord(
                        cursor.getString(0),
                        cursor.getString(2),
                        cursor.getString(3),
                        DownloadStatus.contentOf(cursor.getString(4)),
                        cursor.getString(1) ?: "",
                    )
                )
            }
        }
        return records
    }

    /**
     * For the v1 migration: whether [fileId] is a full (not trial) file, the resource's current file
     * id (null when it has none) and the resource's last reading time (0 when never read). Null when
     * the file has no file info row.
     */
    fun migrationLicenseInfo(fileId: String, record: DownloadRecord): Triple<Boolean, String?, Long>? {
        // With no UserFileInfo row, the method returns null and the other queries never run.
        val trial = database.executeQuery(null, "SELECT trial FROM UserFileInfo\nWHERE fileId = ?", 1) {
            bindString(1, fileId)
        }.use { cursor -> if (cursor.next()) cursor.getLong(0) else null } ?: return null
        // IFNULL makes a resource with no progress rows report 0. For example, trial 0 and no
        // progress gives (true, current file id or null, 0).
        val lastRead = database.executeQuery(null, "SELECT IFNULL(MAX(lastUpdateTime), 0) FROM BookProgress\nWHERE resourceId = ?", 1) {
            bindString(1, record.edition)
        }.use { cursor -> if (cursor.next()) cursor.getLong(0) else null } ?: 0L
        val currentFileId = getResourceFileId(record.edition).ifEmpty { null }
        return Triple(trial == 0L, currentFileId, lastRead)
    }

    fun getFileDownload(uid: String?): DownloadTask? {
        // A null or empty id returns null without querying.
        if (uid != null && uid.length != 0) {
            val download = SelectByKeyQuery(dao, uid, CursorMapper(4, DownloadRowMapper(1)), '\u0000').executeAsOneOrNull() as FileDownload?
            if (download != null) {
                return DownloadTask(download)
            }
        }
        return null
    }

    fun getFileInfo(fileId: String): UserFileInfoRow? {
        return SelectByKeyQuery(dao, fileId, CursorRowMapper(ValueSupplier(0), 17), 0.toByte(), '\u0000').executeAsOneOrNull() as UserFileInfoRow?
    }

    fun listDownloadsByStatus(dataStatus: DownloadState): ArrayList<DownloadTask> {
        val value = dataStatus.value
        val cursorMapper = CursorRowMapper(DownloadRowMapper(0), 22)
        val findAllQuery = SelectByKeyQuery(dao, value, cursorMapper, '\u0000').executeAsList()
        val downloadTasks = ArrayList<DownloadTask>()
        // An empty result skips the loop and returns an empty list; each row found is wrapped in a
        // DownloadTask.
        if (!findAllQuery.isEmpty()) {
            for (download in findAllQuery as ArrayList<FileDownload>) {
                downloadTasks.add(DownloadTask(download))
            }
        }
        return downloadTasks
    }

    fun buildResourceDownload(resourceId: String, kind: EventDispatcher): ResourceDownloadInfo {
        val stringValue = resourceId.trim()
        // A blank id returns bare info carrying the untrimmed id; everything else uses the trimmed
        // id.
        if (stringValue.length == 0) return ResourceDownloadInfo(resourceId)

        val result = SelectByKeyQuery(dao, stringValue, CursorMapper(10, ValueSupplier(1)), 0.toShort()).executeAsList()

        val matchingStates = ArrayList<UserFileInfoRow>()
        for (state in result) {
            // Only files whose trial flag equals the kind's flag take part, so full and trial
            // files never mix.
            if ((state as UserFileInfoRow).trial == kind.trialFlag) {
                matchingStates.add(state)
            }
        }
        // No file of the wanted kind gives bare info for the trimmed id.
        if (matchingStates.isEmpty()) {
            return ResourceDownloadInfo(stringValue)
        }

        val primaryState: UserFileInfoRow?
        if (kind == EventDispatcher.TRIAL) {
            val versions = matchingStates.map { it.fileFormatVersion }
            val trialTarget: TrialTargetResult
            if (versions.isEmpty()) {
                trialTarget = TrialTargetResult(null, false)
            } else {
                val specialVersions = versions.filter { TrialTargets.specialTrials.contains(it) }
                val otherVersions = versions.filter { !TrialTargets.specialTrials.contains(it) }
                val basicVersions = otherVersions.filter { it <= 1 }
                val basicVersion = basicVersions.maxOrNull()
                if (basicVersion != null) {
                    trialTarget = TrialTargetResult(basicVersion, false)
                } else {
                    val specialVersion = specialVersions.maxOrNull()
                    if (specialVersion != null) {
                        trialTarget = TrialTargetResult(specialVersion, false)
                    } else {
                        val newerVersion = otherVersions.filter { it > 1 }.minOrNull()
                        trialTarget = TrialTargetResult(newerVersion, newerVersion != null)
                    }
                }
            }
            // A target that needs an app upgrade leaves no primary row, so the fallback below is
            // used.
            primaryState = if (!trialTarget.needUpgradeApp) {
                val target = trialTarget.selectedVersion
                if (target != null) {
                    val targetVersion = target.toInt()
                    // The version is narrowed to Int and the first row with that version is taken
                    // when several share it.
                    matchingStates.firstOrNull { it.fileFormatVersion == targetVersion }
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            // Full choice: the highest version of 1 or less. For example, [0, 1, 2] picks 1, and
            // [2, 3] has no primary.
            val nonTrialStates = ArrayList<UserFileInfoRow>()
            for (state in matchingStates) {
                if (state.fileFormatVersion <= 1) nonTrialStates.add(state)
            }
            primaryState = nonTrialStates.maxByOrNull { it.fileFormatVersion }
        }

        val activeState: UserFileInfoRow
        // Without a primary row, the lowest version above 1 is used instead; none at all gives
        // bare info. needUpgradeApp is set below whenever this fallback is taken.
        if (primaryState == null) {
            val remainingStates = ArrayList<UserFileInfoRow>()
            for (state in matchingStates) {
                if (state.fileFormatVersion > 1) remainingStates.add(state)
            }
            activeState = remainingStates.minByOrNull { it.fileFormatVersion } ?: return ResourceDownloadInfo(stringValue)
        } else {
            activeState = primaryState
        }
        val fileSize = activeState.fileSize
        val targetFileId = activeState.fileId

        val metadataList = ArrayList<DownloadTask>()
        // Download records of every matching file are gathered and the most recently updated one
        // is kept, but a record for the chosen file always wins.
        for (state in matchingStates) {
            val download = getFileDownload(state.fileId)
            if (download != null) {
                metadataList.add(download)
            }
        }
        var finalMetadata = metadataList.maxByOrNull { it.updateTime }
        val directMetadata = getFileDownload(targetFileId)
        if (directMetadata != null) {
            finalMetadata = directMetadata
        }

        val info = ResourceDownloadInfo()
        info.resourceId = stringValue
        info.fileId = targetFileId
        info.fileSize = fileSize
        info.needUpgradeApp = primaryState == null
        var downloadState = DownloadState.EMPTY
        // No record leaves EMPTY. A record for the chosen file gives its own state. A record for
        // another file gives that file's state, with COMPLETE turned into UPDATE.
        if (finalMetadata != null) {
            if (finalMetadata.description == targetFileId) {
                downloadState = finalMetadata.state
            } else {
                downloadState = finalMetadata.state
                // A finished download of another file means this one is an update.
                if (downloadState == DownloadState.COMPLETE) {
                    downloadState = DownloadState.UPDATE
                }
            }
        }
        info.downloadStatus = downloadState

        val fileInfo = DownloadInfo()
        // Each field prefers the download record, then the file info row, then an empty string.
        // The size always comes from the chosen file info row.
        // app.entity.DownloadTask holds the FileDownload columns under other names (see its
        // FileDownload constructor): md5 is the file type, sourceUrl the directory, and so on.
        fileInfo.fileId = finalMetadata?.description ?: targetFileId
        fileInfo.fileType = finalMetadata?.md5 ?: activeState.fileType ?: ""
        fileInfo.fileDir = finalMetadata?.sourceUrl ?: ""
        fileInfo.actualFileName = finalMetadata?.fileName ?: ""
        fileInfo.fileName = finalMetadata?.filePath ?: activeState.fileName ?: ""
        fileInfo.md5 = finalMetadata?.errorMessage ?: activeState.md5 ?: ""
        // The downloaded size is the record's total size, or 0 when there is no record.
        fileInfo.downloadSize = if (finalMetadata != null) finalMetadata.totalSize else 0L
        fileInfo.fileSize = fileSize
        fileInfo.fileFormatVersion = activeState.fileFormatVersion
        info.downloadInfo = fileInfo

        // Logs the resource id, the kind, the chosen file id and the resulting info.
        EventLogger.log(
            2,
            "查询下载的资源，resourceId:$stringValue, kind:$kind, file_format_version:1, targetFile:$targetFileId, 结果:$info",
            "UserDbHelper"
        )
        return info
    }

    fun listResourceFiles(resourceId: String): ArrayList<*> {
        val value = ValidityStatus.Valid.value
        val converter = CursorMapper(7, IndexedRowMapper(2))
        // Only files with Valid status for this resource are listed.
        return SelectByIdAndStatusQuery(dao, resourceId, value, converter, 0).executeAsList() as ArrayList<*>
    }

    fun replaceResourceFiles(resourceId: String, fileEntityList: List<FileEntity>) {
        // An empty resource id does nothing. Otherwise every file row of the resource is deleted
        // before the given list is written, so an empty list leaves the resource with no file
        // rows.
        if (resourceId.length != 0) {
            val driver = dao.driver
            driver.execute(578986700, "DELETE FROM UserFileInfo\nWHERE resourceId = ?", StringBinder(resourceId, 26))
            dao.notifyQueries(578986700, TableListSupplier(dao, 27))
            EventLogger.log(2, "删除资源 resourceId=$resourceId", "UserDbHelper")

            for (file in fileEntityList) {
                val fileId = file.fileId
                val fileName = file.fileName
                val fileType = file.fileType
                val trialValue = file.trial
                // A null trial flag is stored as 0, which buildResourceDownload and
                // migrationLicenseInfo treat as a full file.
                val trial = if (trialValue != null) trialValue else 0L
                val md5 = file.md5
                val fileFormatVersion = file.fileFormatVersion
                val actualFileSize = file.actualFileSize
                val fileSize = file.fileSize
                driver.execute(
                    1094442030,
                    "REPLACE INTO UserFileInfo(fileId, resourceId, fileName, fileType, trial, md5, fileFormatVersion, actualFileSize, fileSize)\nVALUES(?, ?, ?, ?, ?, ?, ?, ?,?)",
                    UserFileInfoBinder(fileId, resourceId, fileName, fileType, trial, md5, fileFormatVersion, actualFileSize, fileSize)
                )
                // Each inserted row gets its own notification and log line.
                dao.notifyQueries(1094442030, TableNotifier(dao, 9))
                EventLogger.log(2, "添加资源 resourceId=$resourceId fileId=${file.fileId}", "UserDbHelper")
            }
        }
    }

    fun getResourceExtra(resourceId: String): UserResource? {
        // Null when the resource has no row; resolveBookItem reads the authors JSON from this row.
        return dao.selectResource(resourceId).executeAsOneOrNull() as UserResource?
    }

    fun saveResourceAttributes(resourceId: String, attributeList: List<ResourceAttribute>) {
        // Deleting first means an empty list clears the resource's attributes. Each row is then
        // written with the attribute's own resourceId, not this parameter.
        dao.deleteResourceAttributes(resourceId)

        for (att in attributeList) {
            dao.driver.execute(
                1859409503,
                "REPLACE INTO ResourceAttribute(attributeId,resourceId, attributeName, attributeValue,attributeDescription, status)\nVALUES(?, ?, ?, ?,?,?)",
                AttributeBinder(att.attributeId, att.resourceId, att.attributeName, att.attributeValue, att.attributeDescription, att.status)
            )
            dao.notifyQueries(1859409503, TableListSupplier(dao, 0))
        }
    }

    fun getResourceState(resourceId: String): ShelfResourceStateEntity? {
        val row = SelectByKeyQuery(dao, resourceId, CursorMapper(0, ShelfStateRowMapper(5))).executeAsOneOrNull() as ShelfResourceStateRow?
        if (row != null) {
            val settings = ShelfResourceStateEntity()
            settings.resourceId = row.resourceId
            settings.ownershipType = row.ownershipType
            settings.trialPercent = row.trialPercent
            // Only a stored 1 counts as an available trial, matching the 1/0 that
            // saveShelfResourceState writes.
            settings.trialAvailable = row.resourceTrialEnabled == 1
            settings.trialUnavailableReason = row.trialUnavailableReason
            settings.allowTts = row.allowTTS
            settings.allowTranslation = row.allowTranslation
            val tocJson = row.trialToc
            @Suppress("UNCHECKED_CAST")
            settings.trialToc = JsonProvider.json.decodeFromString(ListSerializer(TrialTocItem.serializer()), tocJson) as ArrayList<TrialTocItem>
            settings.status = row.status
            return settings
        }
        return null
    }

    fun listNotes(status: Int, offset: Long, limit: Long, resourceId: String): ArrayList<*> {
        val mapper = NoteEntity.Companion::mapperGetNoteListData
        // The paged query receives limit before offset, the reverse of this method's parameter
        // order.
        return SelectPagedQuery(dao, resourceId, status, limit, offset, CursorRowMapper(mapper, 4), '\u0000').executeAsList() as ArrayList<*>
    }

    fun verifyDownloadedData(dataType: String, dataIds: List<String>) {
        // distinct checks each id once. Ids with no sync row are skipped; a row of another type
        // throws IllegalStateException.
        for (id in dataIds.distinct()) {
            val item = dao.observeNote(id).executeAsOneOrNull() as CloudSync? ?: continue

            if (item.dataType != dataType) {
                throw IllegalStateException("Cloud sync data type collision")
            }

            // A row still UNDONE has local changes that are not uploaded, so the download is
            // cancelled with an exception carrying code 2 instead of overwriting them.
            if (item.uploadStatus == BaseState.UNDONE.value) {
                throw androidx.lifecycle.CodedCancellationException("Local sync data changed while downloading", 2)
            }
        }
    }

    /** Removes the CloudSync records of [dataType] under each of [dataIds]. */
    fun deleteSyncData(dataType: String, dataIds: List<String>) {
        // distinct avoids repeat deletes. Each id runs its own statement and notification, and an
        // id with no row changes nothing.
        for (id in dataIds.distinct()) {
            dao.driver.execute(841792534, "DELETE FROM CloudSync\nWHERE dataType = ? AND dataId = ?") {
                bindString(1, dataType)
                bindString(2, id)
            }
            dao.notifyQueries(841792534, TableListSupplier(dao, 6))
        }
    }

    /**
     * Stores a record received from the cloud as synced (SUCCESS) under [dataType], keeping its
     * remote ids and sync key. A record that already carries another type is refused.
     */
    fun replaceSyncData(record: SyncData, dataType: String) {
        if (record.dataType.length != 0 && record.dataType != dataType) {
            throw IllegalStateException("Cloud sync data type collision")
        }
        // The passed record is changed in place: an empty type takes dataType.
        record.dataType = dataType
        saveSyncData(record, BaseState.SUCCESS.value)
    }

    fun saveSyncData(record: SyncData, status: Int) {
        // A blank dataId returns without opening a transaction.
        if (record.dataId.length == 0) return
        TransactionHelper.inTransaction(dao) {
            val dataId = record.dataId
            val dataType = record.dataType
            // INSERT OR IGNORE creates the row only when none collides on the key; an existing row
            // is kept and updated below, so new and existing rows go through the same check.
            dao.driver.execute(
                -1753138299,
                "INSERT OR IGNORE INTO CloudSync(dataId, remoteId, conflictRemoteId, syncKey, dataType, uploadStatus)\nVALUES(?,?,?,?,?,?)"
            ) {
                bindString(1, dataId)
                bindString(2, record.remoteId)
                bindString(3, record.conflictRemoteId)
                bindLong(4, record.syncKey)
                bindString(5, dataType)
                bindLong(6, status.toLong())
            }
            dao.notifyQueries(-1753138299, TableListSupplier(dao, 6))
            // executeAsOne expects exactly one row for the id, which the insert above provides.
            val stored = dao.observeNote(dataId).executeAsOne() as CloudSync
            // A row with the same dataId but another dataType is refused before any update.
            check(stored.dataType == dataType) { "Cloud sync data type collision" }
            // A pending upload (UNDONE) needs the local data, raises the local revision and keeps
            // the stored ids; any other status overwrites them with the record's ids.
            val uploadPending = status == BaseState.UNDONE.value
            if (uploadPending) {
                check(existsData(dataId, dataType)) { "Missing local sync content" }
                incrementLocalRevision(stored)
            }
            // For example, with a stored remoteId R1 and a record carrying R2: an UNDONE save
            // keeps R1 and raises the revision, while a SUCCESS save writes R2.
            dao.driver.execute(
                124147435,
                "UPDATE CloudSync SET remoteId=?, conflictRemoteId=?, syncKey=?, uploadStatus=?\nWHERE dataId=? AND dataType=?"
            ) {
                bindString(1, if (uploadPending) stored.remoteId else record.remoteId)
                bindString(2, if (uploadPending) stored.conflictRemoteId else record.conflictRemoteId)
                bindLong(3, if (uploadPending) stored.syncKey else record.syncKey)
                bindLong(4, status.toLong())
                bindString(5, dataId)
                bindString(6, dataType)
            }
            dao.notifyQueries(124147435, TableListSupplier(dao, 8))
        }
    }

    fun saveNewestSyncKey(localRevision: Long, dataType: String) {
        // The value named localRevision is stored as lastSyncKey for the type; REPLACE overwrites
        // a row that collides on the table's key.
        dao.driver.execute(-1056624721, "REPLACE INTO NewestCloudSyncKey(dataType, lastSyncKey)\nVALUES(?, ?)", StringLongBinder(dataType, localRevision))
        dao.notifyQueries(-1056624721, TableNotifier(dao, 23))
    }

    companion object {
        @JvmStatic
        fun replaceIgnoreCase(source: String, sample: String): String {
            // Regex.escape makes the sample match literally. Each case-insensitive match keeps its
            // own casing inside triple braces, so "Abc abc" with sample "abc" becomes "{{{Abc}}}
            // {{{abc}}}".
            return Regex(Regex.escape(sample), RegexOption.IGNORE_CASE).replace(source) { "{{{${it.value}}}}" }
        }

        @JvmStatic
        fun firstNonEmpty(value: String?, fallback: String): String {
            // A blank value counts as missing, so "  " returns the fallback.
            if (value != null && !value.isBlank()) {
                return value
            }
            return fallback
        }

        /** The incoming [value], or the locally stored one where the incoming value is missing (null or blank). */
        @JvmStatic
        fun mergeValue(value: String?, stored: String?): String? {
            // For example, (" ", "x") gives "x", ("y", "x") gives "y", and (null, null) gives
            // null.
            if (value != null && !value.isBlank()) {
                return value
            }
            return stored
        }
    }
}

/*
 * Moves one user's reading data between the local database and the sync server. It pulls
 * notifications and read progress, pushes unreported bookmarks and notes in batches of 20, and
 * merges fetched resource details into stored shelf state. The sync methods need an instance built
 * with the four-argument constructor, because its getters and the methods cast the shared fields
 * to the types that constructor stored. Sync steps run through runSyncRequest on the SDK's IO
 * dispatcher with a UserScope in the context, and per-user, per-step mutexes keep runs of one step
 * from overlapping. An upload batch goes from uploadBookmarks or uploadNotes to upsertSyncedItems
 * and then postWithRetry, and items that fail are handed to scheduleSyncRetry.
 */
package app.sync3

import android.support.v4.media.session.r
import com.pelnetec.talnenia.ui.reader.readium.ProgressApplyLambda
import app.image.SdkConfig
import account.store.NotificationScope
import account.store.UserDbCache
import account.store.UserDbHelper
import app.network2.ResourceDetail
import app.holder.DispatchHolder
import app.entity.SyncConfig
import com.pelnetec.talnenia.entity.SyncType as SyncEntityType
import app.cysatia.ResourceLogFormatter
import app.library.BookProgress
import app.logging.EventLogger
import com.pelnetec.talnenia.entity.notification.NotificationEntity
import prepare.PrepareSyncLambda
import app.userdata.TableListSupplier
import app.vault.SessionGuard
import app.vault.UserScope
import com.pelnetec.talnenia.entity.shelf.ReadProgressEntity as BookMeta
import com.pelnetec.talnenia.network.TalneNiaApi
import io.ktor.client.HttpClient
import app.shelf.entity.ShelfResourceStateEntity as ReaderSettings
import transactions.TransactionHelper
import java.io.File
import java.net.MalformedURLException
import java.net.URISyntaxException
import java.net.URL
import app.constants.Language
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.constants.ContentType
import com.pelnetec.talnenia.entity.NoteEntity
import com.pelnetec.talnenia.entity.BookmarkEntity
import com.pelnetec.talnenia.entity.SyncDataEntity
import com.pelnetec.talnenia.exception.ApiException
import account.store.CloudSyncUploadSnapshot
import app.library.CloudSync
import app.entity.SyncData
import kotlinx.serialization.builtins.ListSerializer
import app.library.UnReportBookmark
import app.library.UnReportNote
import java.net.ConnectException as ConnectionException
import java.util.concurrent.CancellationException
import io.ktor.http.encodeURLParameter
import com.google.android.gms.internal.measurement.l4_2
import app.api.ApiHolder as JsonProvider

/**
 * The same fields hold different types depending on the constructor: headers is a HashMap or a db
 * factory, and baseUrl is a String or a UserDbCache. Each method casts them to what one constructor
 * stored, so it can only be used on an instance built that way.
 */
class ShelfSyncClient {
    var selected: Any? = null
    val headers: Any
    var baseUrl: Any? = null
    /**
     * Besides timing, syncReadProgress reads connectTimeout as its round limit and readTimeout as
     * the entry count below which it stops; the sync constructor sets both to 10.
     */
    var connectTimeout: Int = 0
    var readTimeout: Int = 0
    var source: Any? = null
    var remote: Any? = null
    var request: Any? = null

    /**
     * Builds the URL-style instance: an empty HashMap for headers, an empty base URL and 30000 for
     * both timeouts. The sync getters cast these fields to other types and so fail on this
     * instance.
     */
    constructor() {
        selected = null
        headers = HashMap<String, String>()
        baseUrl = ""
        connectTimeout = 30000
        readTimeout = 30000
    }

    /**
     * Works only while headers holds a HashMap, that is, on an instance from the no-argument
     * constructor; on the sync instance the cast throws.
     */
    fun putHeader(name: String, value: String) {
        (headers as HashMap<String, String>)[name] = value
    }

    @Throws(MalformedURLException::class, URISyntaxException::class)
    fun resolveUrl(): URL {
        return if ((this.source as String).startsWith("http")) {
            URL((this.source as String))
        } else {
            val uri = (URL(baseUrl as String)).toURI()
            uri.resolve(File(
                File(uri.path),
                (this.source as String)
            ).path).normalize().toURL()
        }
    }

    /** The SDK config (the sync constructor's [source]). */
    val account: SdkConfig get() = source as SdkConfig

    /** The per-user database cache (the sync constructor's [baseUrl]). */
    val userDbFactory: UserDbCache get() = baseUrl as UserDbCache

    /** The user API that the sync requests go through (the sync constructor's [remote]). */
    val versionCounter: r get() = remote as r

    /**
     * Builds the sync instance. Here source holds the SDK config, baseUrl holds the user database
     * cache, remote holds the API holder and request holds the dispatch holder.
     */
    constructor(
        config: SdkConfig?,
        dbCache: UserDbCache,
        remote: r?,
        dispatch: DispatchHolder?
    ) {
        this.source = config
        this.baseUrl = dbCache
        this.remote = remote
        this.request = dispatch
        // headers receives the cache's db factory rather than a header map, so putHeader must not
        // be called on this instance.
        this.headers = dbCache.dbFactory
        // Both values are 10: syncReadProgress stops after 10 rounds, or earlier on a round that
        // returns fewer than 10 entries.
        this.connectTimeout = 10
        this.readTimeout = 10
    }

    // Stores the notifications accepted by the scope and returns how many were stored.
    fun saveNotifications(scope: NotificationScope, list: List<NotificationEntity>?): Int {
        // A null list counts as empty. Filtering happens before any write, so the returned count
        // and the stored rows are the same set.
        val matched = (list ?: emptyList()).filter { scope.acceptsType(it.type) }
        for (entity in matched) {
            val queries = scope.database.queries
            // REPLACE overwrites a row that clashes on a unique key instead of failing, so
            // fetching the same notification again updates it in place.
            queries.driver.execute(
                274961636,
                "REPLACE INTO NotificationMessage(id, title, subTitle, cover, type, read, allowShare, showMethod, lastUpdateTime, publishedId, status)\nVALUES(?, ?, ?, ?, ?,  ?,?, ?, ?,?,?)",
            ) {
                bindLong(1, entity.id)
                bindString(2, entity.title)
                bindString(3, entity.subTitle)
                bindString(4, entity.cover)
                bindLong(5, entity.type.toLong())
                bindLong(6, entity.read.toLong())
                bindLong(7, entity.allowShare.toLong())
                bindLong(8, entity.showMethod.toLong())
                bindLong(9, entity.lastUpdateTime)
                bindLong(10, entity.publishedId)
                bindLong(11, entity.status.toLong())
            }
            // Observers are notified after each row, not once per call, so three stored
            // notifications mean three notifications to listeners.
            queries.notifyQueries(274961636, TableListSupplier(queries, 18))
        }
        return matched.size
    }

    /**
     * Fetches the notifications published after the newest valid one stored and stores those the
     * current user's scope accepts; returns how many. A user switch during the fetch stores none.
     */
    suspend fun fetchAllNotificationData(): Int {
        val dbCache = baseUrl as UserDbCache
        val scope = dbCache.currentScope()
        // Only rows with status 1 count. IFNULL turns an empty result into 0, so a user with no
        // stored valid notifications asks for the list from 0.
        val lastPublishId = scope.database.queries.driver.executeQuery(
            null, "SELECT IFNULL(MAX(publishedId), 0)\nFROM NotificationMessage\nWHERE status = ?", 1,
        ) { bindLong(1, 1L) }.use { if (it.next()) it.getLong(0) ?: 0L else 0L }
        val userApi = remote as r
        val list = TalneNiaApi(userApi.b as SdkConfig, userApi.c as HttpClient).getNotificationList(lastPublishId, null)
        // The scope is checked after the network call because the user may have switched while it
        // ran; the fetched list is then discarded and 0 is returned.
        if (!dbCache.isCurrentUser(scope)) return 0
        return saveNotifications(scope, list)
    }

    // Pulls read progress pages until a short page arrives or the round limit is reached.
    suspend fun syncReadProgress(scope: UserScope, dbHelper: UserDbHelper): SyncConfig {
        // Runs the preparation step on the SDK's IO dispatcher and waits for it before the first
        // round; its result is not used.
        withContext(account.ioDispatcher, PrepareSyncLambda(this, null))
        var applied = 0
        var round = 0
        if (round < connectTimeout) {
            while (true) {
                // The snapshot is read while holding the session lock and after the scope check,
                // so the key and local map come from one transaction of the current user's
                // database.
                val lock = SessionGuard.lock
                lock.lock()
                val snapshot = try {
                    scope.ensureCurrent()
                    TransactionHelper.runInTransaction(dbHelper.queries, ProgressSnapshotLambda(dbHelper, 0)) as Pair<*, *>
                } finally {
                    lock.unlock()
                }
                // The key sent to the server comes from a fresh snapshot each round, not from the
                // previous response.
                val syncKey = (snapshot.first as Number).toLong()
                val localKeys = snapshot.second as Map<*, *>
                val userApi = remote as r
                // The network call runs with the lock released. The scope is checked again before
                // the apply, because a switch can happen during the fetch.
                val pages = TalneNiaApi(userApi.b as SdkConfig, userApi.c as HttpClient).syncReadProgressData(syncKey)
                if (pages != null && !pages.isEmpty()) {
                    val parsed = pages.map { page ->
                        // readProgressEntity parses the page's sync data on first read; only text
                        // that contains '%' is URL-decoded first, and a failed parse is logged.
                        // A page whose progress is still null after parsing throws here. The whole
                        // batch then fails before anything is applied, so a single bad page blocks
                        // the rest of that batch.
                        val progress = page.readProgressEntity ?: throw IllegalStateException("Invalid read progress sync page")
                        page to progress
                    }
                    val applyLock = SessionGuard.lock
                    applyLock.lock()
                    try {
                        scope.ensureCurrent()
                        // All parsed entries of the round are applied in a single transaction,
                        // together with the local map read in the snapshot.
                        TransactionHelper.inTransaction(dbHelper.queries, ProgressApplyLambda(dbHelper, parsed, this, localKeys))
                    } finally {
                        applyLock.unlock()
                    }
                    // applied counts entries, not rounds: rounds returning 10, 10 and 3 entries
                    // give 23.
                    applied += pages.size
                    EventLogger.info("[SYNC] \u8fdb\u5ea6\u9875\u63d0\u4ea4 count=" + pages.size, "SyncBl")
                }
                // Stops on a null response, on a short round or at the round limit. With both
                // values at 10, rounds of 10, 10 and 3 entries end after the third round, and ten
                // full rounds stop at 100 entries.
                if (pages == null || pages.size < readTimeout || ++round >= connectTimeout) {
                    break
                }
            }
        }
        // Reports the step as ReadProgress together with the number of entries applied; 0 when the
        // first response was null or empty.
        return SyncConfig(SyncEntityType.ReadProgress, applied)
    }

    /**
     * Each of these wrappers hands a WidgetSyncCoroutine step to runSyncRequest and returns
     * whatever that step returns; the SyncType goes along with it.
     */
    suspend fun syncNoteData(): Any? {
        return runSyncRequest(
            (SyncType.SYNC_NOTE_DATA),
            null as Any?, (WidgetSyncCoroutine(7, this))
        )
    }

    suspend fun syncPurchasedData(): Any? {
        return runSyncRequest(
            (SyncType.SYNC_PURCHASED_DATA),
            null as Any?, (WidgetSyncCoroutine(8, this))
        )
    }

    suspend fun syncShelfList(): Any? {
        return runSyncRequest(
            (SyncType.SYNC_SHELF_LIST),
            null as Any?, (WidgetSyncCoroutine(10, this))
        )
    }

    /** The read-progress step; callers run it through [runSyncRequest] as SYNC_READ_PROGRESS_DATA. */
    suspend fun syncReadProgressData(): Any? = coroutineScope { WidgetSyncCoroutine(9, this@ShelfSyncClient).invoke(this) }

    /** The user-data steps (purchases, resources, shelf, progress, bookmarks, notes); run as SYNC_USER_DATA. */
    suspend fun syncUserData(): Any? = coroutineScope { WidgetSyncCoroutine(12, this@ShelfSyncClient).invoke(this) }

    /** The app-data steps for [language]; callers run it through [runSyncRequest] as SYNC_APP_DATA. */
    suspend fun syncAppData(language: Language?): Any? = coroutineScope { SyncStatsCollector(this@ShelfSyncClient, language).collect(this) }

    /**
     * The type and payload parameters are not read in this body; the step's own result is what the
     * caller gets back.
     */
    suspend fun runSyncRequest(
        type: SyncType,
        payload: Any?,
        function: suspend CoroutineScope.() -> Any?
    ): Any? {
        // The step runs on the SDK's IO dispatcher in a scope of its own, and its result is returned.
        // A caller that names no user (the shelf's refresh, the folder screen) syncs for the current one.
        val owner = kotlin.coroutines.coroutineContext[UserScope] ?: app.tts4.SdkInitializer.requireSdk().account.currentOwner()
        return withContext(account.ioDispatcher + owner, function)
    }

    /**
     * Runs [block] holding the mutex named [name] for the scope's user, so two runs of one sync step
     * for the same user never overlap; other users and other names don't wait.
     */
    suspend fun withMutex(scope: UserScope, name: String, block: suspend () -> Unit) {
        // The ConcurrentHashMap getOrPut uses putIfAbsent, so concurrent callers with the same key
        // share one Mutex. A Mutex is not reentrant: a block that calls withMutex again with the
        // same user and name suspends forever.
        stepMutexes.getOrPut(scope.userId + "/" + name) { Mutex() }.withLock { block() }
    }

    /** As [withMutex] (the same mutexes), returning what [block] returns. */
    suspend fun <T> runGuarded(scope: UserScope, name: String, block: suspend () -> T): T =
        stepMutexes.getOrPut(scope.userId + "/" + name) { Mutex() }.withLock { block() }

    // Uploads unreported bookmarks in batches of 20; true when every batch went through and nothing is left.
    suspend fun uploadBookmarks(scope: UserScope, dbHelper: UserDbHelper?): Boolean {
        // A batch that fails does not stop the loop. The cursor still moves past it, so later
        // batches are still sent and the result only becomes false.
        var allUploaded = true
        var cursor = ""
        while (true) {
            scope.ensureCurrent()
            // Each query asks for up to 20 rows after the cursor and passes the current time. The
            // cursor is the last dataId of the previous batch, so no batch is sent twice within
            // one call.
            val list = (dbHelper?.listBookmarksAfter(20L, System.currentTimeMillis(), cursor) ?: emptyList<UnReportBookmark>()) as List<UnReportBookmark>
            if (list.isEmpty()) {
                return if (allUploaded) {
                    // When every batch succeeded, one more row is asked for with -1 as the time,
                    // and the result is true only if none comes back. With a null dbHelper the
                    // first list is empty, the call yields null, isNullOrEmpty() is true and the
                    // result is true.
                    dbHelper?.listBookmarksAfter(1L, -1L, "").isNullOrEmpty()
                } else {
                    false
                }
            }
            cursor = list.last().dataId
            // A missing localRevision, syncKey or dataType throws IllegalArgumentException from
            // requireNotNull, which ends the whole upload rather than skipping the row.
            val records = list.mapTo(ArrayList<CloudSyncUploadSnapshot>(list.size)) { item ->
                CloudSyncUploadSnapshot(requireNotNull(item.localRevision), requireNotNull(item.syncKey), item.dataId,
                    requireNotNull(item.dataType), item.remoteId, item.conflictRemoteId)
            }
            val data = list.map { item ->
                val syncData = SyncData(item.dataId, ContentType.Bookmark.value)
                syncData.resourceId = item.resourceId
                syncData.lastUpdateTime = item.lastUpdateTime
                syncData.dataStatus = item.dataStatus
                // The bookmark is serialized to JSON and then URL-encoded. The false argument
                // encodes spaces as %20 rather than +.
                syncData.dataValue = JsonProvider.json.encodeToString(BookmarkEntity.serializer(), BookmarkEntity(item))
                    .encodeURLParameter(false)
                syncData
            }
            // The snapshots taken before the upload let upsertSyncedItems tell whether a row
            // changed while its batch was in flight.
            val result = upsertSyncedItems(ArrayList(data), records, scope, dbHelper)
            if (!(result as Boolean)) {
                allUploaded = false
            }
        }
    }

    // Uploads unreported notes in batches of 20; true when every batch went through and nothing is left.
    suspend fun uploadNotes(scope: UserScope, dbHelper: UserDbHelper?): Boolean {
        var allUploaded = true
        var cursor = ""
        while (true) {
            scope.ensureCurrent()
            val list = (dbHelper?.listNotesAfter(20L, System.currentTimeMillis(), cursor) ?: emptyList<UnReportNote>()) as List<UnReportNote>
            if (list.isEmpty()) {
                return if (allUploaded) {
                    dbHelper?.listNotesAfter(1L, -1L, "").isNullOrEmpty()
                } else {
                    false
                }
            }
            cursor = list.last().dataId
            val records = list.mapTo(ArrayList<CloudSyncUploadSnapshot>(list.size)) { item ->
                CloudSyncUploadSnapshot(requireNotNull(item.localRevision), requireNotNull(item.syncKey), item.dataId,
                    requireNotNull(item.dataType), item.remoteId, item.conflictRemoteId)
            }
            val data = list.map { item ->
                val syncData = SyncData(item.dataId, ContentType.Note.value)
                syncData.resourceId = item.resourceId
                syncData.lastUpdateTime = item.lastUpdateTime
                syncData.dataStatus = item.dataStatus
                // The same as the bookmark encoding, but with the note serializer and the Note
                // content type.
                syncData.dataValue = JsonProvider.json.encodeToString(NoteEntity.serializer(), NoteEntity(item))
                    .encodeURLParameter(false)
                syncData
            }
            val result = upsertSyncedItems(ArrayList(data), records, scope, dbHelper)
            if (!(result as Boolean)) {
                allUploaded = false
            }
        }
    }

    /**
     * Uploads one batch and stores what the server returns; true when every item of the batch was
     * accepted and marked reported.
     */
    suspend fun upsertSyncedItems(
        list: ArrayList<SyncData>,
        items: ArrayList<CloudSyncUploadSnapshot>,
        scope: UserScope,
        dbHelper: UserDbHelper?
    ): Any? {
        // The whole batch is serialized once and sent in a single request. The batch and the
        // snapshots are built from the same rows in the same order.
        val json = JsonProvider.json.encodeToString(ListSerializer(SyncData.serializer()), list)
        val userApi = remote as r
        // If the upload throws, postWithRetry has already queued retries for the retryable cases
        // and rethrows the exception, so nothing after this line runs.
        val uploaded = postWithRetry(items, scope, dbHelper) {
            TalneNiaApi(userApi.b as SdkConfig, userApi.c as HttpClient).uploadData(json)
        } as List<SyncDataEntity>?
        val byId = uploaded.orEmpty().associateBy { it.dataId }
        // dbHelper must not be null from here on; the `!!` throws NullPointerException otherwise.
        val db = dbHelper!!
        val now = System.currentTimeMillis()
        // The loop runs as one transaction under the scope's guard, so the merge and the retry
        // entries of a batch are written together.
        return scope.runGuarded {
            TransactionHelper.runInTransaction(db.queries) {
                var allSynced = true
                for (item in items) {
                    // The server's answer is matched by dataId. If two entries share a dataId, the
                    // later one wins, through associateBy.
                    val entry = byId[item.dataId]
                    // The stored row is read again inside the transaction, so its localRevision
                    // shows edits made after the snapshot was taken.
                    val stored = db.queries.observeNote(item.dataId).executeAsOneOrNull() as CloudSync?
                    if (entry == null || entry.syncKey <= 0L) {
                        // Not accepted: retried after the backoff that scheduleSyncRetry sets.
                        db.scheduleSyncRetry(item.dataType, item.dataId, item.localRevision, null, now)
                        allSynced = false
                    } else if (stored != null && stored.localRevision == item.localRevision) {
                        // Empty ids from the server keep the stored ones; the row is then marked reported.
                        val synced = SyncData(item.dataId, item.dataType)
                        synced.remoteId = entry.remoteId.ifEmpty { stored.remoteId ?: "" }
                        synced.conflictRemoteId = entry.conflictRemoteId.ifEmpty { stored.conflictRemoteId ?: "" }
                        // The higher sync key is kept, so a stored 5 and a returned 3 give 5 and
                        // the stored key never moves backward.
                        synced.syncKey = maxOf(stored.syncKey, entry.syncKey)
                        db.replaceSyncData(synced, item.dataType)
                        // Once the row is marked reported, its pending retry entry for that
                        // revision is removed.
                        db.queries.deleteSyncUploadRetry(item.dataType, item.localRevision, item.dataId)
                    } else {
                        // Edited during the upload: the row stays unreported for the next round.
                        allSynced = false
                    }
                }
                // false if any item was not accepted or was edited; such items stay unreported for
                // a later run.
                allSynced
            }
        }
    }

    // Offline, timeout, TLS and server failures hand the pending items to the retry store before rethrowing.
    suspend fun postWithRetry(
        items: List<CloudSyncUploadSnapshot>,
        scope: UserScope,
        dbHelper: UserDbHelper?,
        function: suspend () -> Any?
    ): Any? {
        // Returns only on success; every failure leaves by rethrowing the same exception.
        try {
            return function()
        } catch (e: Exception) {
            // On the JVM the coroutine CancellationException is this class, so a cancelled step is
            // rethrown at once and no retries are queued.
            if (e is CancellationException) {
                throw e
            } else {
                // Besides the three string results, only ConnectException and ApiException with
                // errno 500 count. An ApiException with errno 404, for example, is rethrown with
                // no retry entry, and its items stay unreported until they are next listed.
                val retryable = when (l4_2.f(e)) {
                    "timeout", "offline", "tls" -> true
                    else -> e is ConnectionException || e is ApiException && e.errno == 500
                }
                if (retryable) {
                    val now = System.currentTimeMillis()
                    // All items of the batch get retry entries in one transaction, all stamped
                    // with the same time. If writing them throws, that exception replaces the
                    // original one.
                    scope.runGuarded {
                        TransactionHelper.inTransaction(dbHelper!!.queries) {
                            for (item in items) dbHelper.scheduleSyncRetry(item.dataType, item.dataId, item.localRevision, null, now)
                        }
                    }
                }
                throw e
            }
        }
    }

    /**
     * The mutex map is shared by every instance, so two clients for the same user and step name
     * still exclude each other.
     */
    companion object {
        /** The sync-step mutexes of [withMutex], by user id and step name. */
        private val stepMutexes = java.util.concurrent.ConcurrentHashMap<String, Mutex>()

        /**
         * Writes one log line. A null item logs "none" for the ids, -1 for the status and false
         * for the trial flag.
         */
        @JvmStatic
        fun logShelfMutation(
            step: String,
            action: String,
            resourceId: String,
            item: ReaderSettings?
        ) {
            val resultResourceId = item?.resourceId ?: "none"
            val status = item?.status ?: -1
            val ownershipType = item?.ownershipType ?: "none"
            val trialAvailable = item?.trialAvailable ?: false
            val trialUnavailableReason = item?.trialUnavailableReason ?: "none"
            EventLogger.info(
                "[shelf.mutation.flow] step=" + step + " action=" + action + " resourceId=" + resourceId + " resultResourceId=" + resultResourceId + " status=" + status + " ownershipType=" + ownershipType + " trialAvailable=" + trialAvailable + " trialUnavailableReason=" + trialUnavailableReason,
                "SyncBl"
            )
        }

        @JvmStatic
        fun logShelfBackfill(
            step: String,
            resourceId: String,
            item: ReaderSettings?,
            fallback: ResourceDetail
        ) {
            val ownershipType = item?.ownershipType ?: "none"
            val status = item?.status ?: -1
            // Unlike the ownership type and the status, the trial fields fall back to the fetched
            // detail when the item is null. The log then shows what would have been merged.
            val trialAvailable = item?.trialAvailable ?: fallback.trialAvailable
            val trialUnavailableReason = item?.trialUnavailableReason ?: fallback.trialUnavailableReason
            val trialPercent = item?.trialPercent ?: fallback.trialPercent
            val allowTts = item?.allowTts ?: fallback.allowTts
            // Counts whichever TOC list was chosen: the stored one when an item exists, otherwise
            // the detail's.
            val tocCount = (item?.trialToc ?: fallback.trialTocList).size
            EventLogger.info(
                "[shelf.state.backfill] step=" + step + " resourceId=" + resourceId + " ownershipType=" + ownershipType + " status=" + status + " trialAvailable=" + trialAvailable + " trialUnavailableReason=" + trialUnavailableReason + " trialPercent=" + trialPercent + " allowTts=" + allowTts + " trialTocCount=" + tocCount,
                "SyncBl"
            )
        }

        @JvmStatic
        fun logProgressApply(
            item: BookProgress?,
            cloudKey: Long,
            entry: BookMeta?,
            decision: String
        ) {
            // runCatching swallows any failure in reading the fields, formatting or logging, so
            // logging can never interrupt the apply that calls it.
            runCatching {
                val localRevision = item?.localRevision
                val localSyncKey = item?.syncKey
                val localLastUpdateTime = item?.lastUpdateTime
                val localUploadStatus = item?.uploadStatus
                // A null entry logs "position=invalid" instead of a formatted position.
                val cloudPosition = entry?.let { progress ->
                    ResourceLogFormatter.formatResourceLog(
                        progress.resourceId,
                        progress.pagePath,
                        progress.firstWordOffset,
                        progress.lastUpdateTime
                    )
                } ?: "position=invalid"
                EventLogger.info(
                    "[SYNC] event=progress.apply decision=" + decision +
                            " cloudSyncKey=" + cloudKey +
                            " localRevision=" + localRevision +
                            " localSyncKey=" + localSyncKey +
                            " localLastUpdateTime=" + localLastUpdateTime +
                            " localUploadStatus=" + localUploadStatus +
                            " " + cloudPosition,
                    "SyncBl"
                )
            }
        }

        // Keeps the stored trial TOC when the API reports an available trial with an empty one.
        @JvmStatic
        fun mergeShelfStates(repo: UserDbHelper?, list: List<ResourceDetail>) {
            // Details are handled one by one, and each ends in a skip or in a save with a log
            // line.
            for (resourceDetail in list) {
                val resourceId = resourceDetail.resourceId.trim()
                val knownApiTrialAvailable = resourceDetail.trialAvailable
                // A blank or whitespace-only id is skipped without a log line.
                if (resourceId.length == 0) {
                    continue
                }
                if (repo != null) {
                    val item = repo.getResourceState(resourceId)
                    if (item != null) {
                        val type = item.ownershipType.trim()
                        // A stored state with a blank ownership type is left unchanged.
                        if (type.length == 0) {
                            logShelfBackfill("skip_empty_ownership_type", resourceId, item, resourceDetail)
                            continue
                        }
                        // A new state is built rather than the stored one being edited, so any
                        // field not set below holds whatever a new ReaderSettings() holds.
                        val readerSettings = ReaderSettings()
                        val apiTocList = ArrayList(resourceDetail.trialTocList)
                        val existingTrialTocList = item.trialToc
                        // Example: for a stored "trial" state, an API response reporting an
                        // available trial with an empty TOC keeps the stored non-empty TOC. For
                        // any other combination the API's list is saved, even when it is empty.
                        val tocList = if (type.trim() == "trial" && knownApiTrialAvailable && apiTocList.isEmpty()
                            && !existingTrialTocList.isEmpty()
                        ) ArrayList(existingTrialTocList) else ArrayList(apiTocList)
                        // The reason is cleared whenever the API reports the trial as available,
                        // so a stale reason never sits beside an available trial.
                        val reason = if (knownApiTrialAvailable) "" else resourceDetail.trialUnavailableReason.trim()
                        readerSettings.resourceId = resourceId
                        readerSettings.ownershipType = type
                        readerSettings.trialPercent = resourceDetail.trialPercent
                        readerSettings.trialAvailable = knownApiTrialAvailable
                        readerSettings.trialUnavailableReason = reason
                        readerSettings.allowTts = resourceDetail.allowTts
                        readerSettings.trialToc = tocList
                        // Ownership type and status come from the stored state; the trial percent,
                        // the trial flag and the TTS flag come from the API.
                        readerSettings.status = item.status
                        repo.saveShelfResourceState(readerSettings)
                        logShelfBackfill("merged_from_updated_resource", resourceId, readerSettings, resourceDetail)
                        continue
                    }
                }
                // Reached when repo is null or no state is stored for the id; nothing is saved in
                // either case.
                logShelfBackfill("skip_missing_shelf_state", resourceId, null, resourceDetail)
            }
        }
    }
}

package app.sync3

import android.support.v4.media.session.r
import app.trace.ApiHolder
import codec.UrlCodec
import com.bumptech.glide.e_2
import com.google.android.gms.internal.measurement.l4_2
import com.pelnetec.talnenia.ui.reader.readium.ProgressApplyLambda
import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda2
import app.image.SdkConfig
import app.constants.ColorOption
import app.constants.ContentType
import app.constants.DataStatus
import app.store.ActionCoroutine
import account.store.NotificationScope
import db.UploadItem
import account.store.UserDbCache
import account.store.UserDbHelper
import app.network2.ResourceDetail
import app.holder.DispatchHolder
import app.entity.BookEntity
import com.pelnetec.talnenia.entity.NoteEntity
import app.entity.SyncConfig
import app.entity.SyncData
import com.pelnetec.talnenia.entity.SyncType as SyncEntityType
import app.error.ApiException
import app.cysatia.ResourceLogFormatter
import app.api.ApiHolder as JsonProvider
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import layout.LayoutEntry
import layout.LayoutItem
import layout.LayoutNode
import layout.LayoutRequestType
import layout.LayoutState
import layout.LayoutStates
import app.library.BookProgress
import app.library.UnReportBookmark
import app.library.UnReportNote
import app.logging.EventLogger
import model.NotificationEntity
import network.ConnectionException
import prepare.PrepareSyncLambda
import queries.NotificationBinder
import queries.QueryNotifier
import scope.ScopedCallLambda
import app.vault.SessionGuard
import app.vault.UserScope
import app.vault.loadCached
import app.shelf.entity.BookMeta
import shelf.ProgressPage
import app.shelf.entity.ReaderSettings
import state.ComposeStates
import state.IntState
import androidx.compose.runtime.MutableState
import task.SyncRunLambda
import transaction.Transactions
import java.io.File
import java.net.MalformedURLException
import java.net.URISyntaxException
import java.net.URL
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import app.constants.Language
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * The same fields hold different types depending on the constructor: headers is a HashMap, an
 * IntState or a db factory, and baseUrl is a String, a MutableState or a UserDbCache. Each method
 * casts them to what one constructor stored, so it can only be used on an instance built that way.
 */
class ShelfSyncClient {
    var selected: Any? = null
    val headers: Any
    var baseUrl: Any? = null
    var connectTimeout: Int = 0
    var readTimeout: Int = 0
    var source: Any? = null
    var remote: Any? = null
    var request: Any? = null

    constructor() {
        selected = null
        headers = HashMap<String, String>()
        baseUrl = ""
        connectTimeout = 30000
        readTimeout = 30000
    }

    constructor(source: LayoutNode?) {
        this.source = source
        this.baseUrl = ComposeStates.create(LayoutStates.initial)
        this.remote = IntState(0)
        this.request = LayoutRequestType.NoRequest
        this.headers = IntState(0)
    }

    /**
     * This is only valid on an instance from the no-argument constructor, where headers is a
     * HashMap; a repeated name overwrites the earlier value.
     */
    fun putHeader(name: String, value: String) {
        (headers as HashMap<String, String>)[name] = value
    }

    fun getCurrentState(): LayoutState = (baseUrl as MutableState<*>).value as LayoutState

    @Throws(MalformedURLException::class, URISyntaxException::class)
    fun resolveUrl(): URL {
        // Any source starting with "http", including "https", is used as an absolute URL. baseUrl
        // must be a String here, as set by the no-argument constructor.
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
        this.selected = ApiHolder(15)
        this.headers = dbCache.dbFactory
        // On this path connectTimeout is the maximum number of progress rounds and readTimeout is
        // the full page size used by syncReadProgress.
        this.connectTimeout = 10
        this.readTimeout = 10
    }

    // Stores the notifications accepted by the scope and returns how many were stored.
    fun saveNotifications(scope: NotificationScope, list: List<NotificationEntity>?): Int {
        // A null list stores nothing and returns 0.
        val matched = (list ?: emptyList()).filter { scope.accepts(it.type) }
        for (entity in matched) {
            val queries = scope.dbHelper.queries
            // REPLACE INTO overwrites any stored row with the same id, so saving a notification
            // again updates it.
            queries.driver.execute(
                274961636,
                "REPLACE INTO NotificationMessage(id, title, subTitle, cover, type, read, allowShare, showMethod, lastUpdateTime, publishedId, status)\nVALUES(?, ?, ?, ?, ?,  ?,?, ?, ?,?,?)",
                NotificationBinder(
                    entity.id,
                    entity.title,
                    entity.subTitle,
                    entity.cover,
                    entity.type,
                    entity.read,
                    entity.allowShare,
                    entity.showMethod,
                    entity.lastUpdateTime,
                    entity.publishedId,
                    entity.status
                )
            )
            // Listeners are notified once per stored row, not once per call.
            queries.notifyQueries(274961636, QueryNotifier(queries, 18))
        }
        return matched.size
    }

    // Pulls read progress pages until a short page arrives or the round limit is reached.
    suspend fun syncReadProgress(scope: UserScope, dbHelper: UserDbHelper): SyncConfig {
        e_2.j0((source as SdkConfig).userSettings, PrepareSyncLambda(this, null))
        var applied = 0
        var round = 0
        if (round < connectTimeout) {
            while (true) {
                val lock = SessionGuard.lock
                lock.lock()
                val snapshot = try {
                    scope.ensureCurrent()
                    // The snapshot is read under the session lock, but the lock is released before
                    // the network call. assertActive is checked again before applying, so a
                    // session that ended during the fetch writes nothing.
                    Transactions.withResult(dbHelper.queries, ProgressSnapshotLambda(dbHelper, 0)) as Pair<*, *>
                } finally {
                    lock.unlock()
                }
                val syncKey = (snapshot.first as Number).toLong()
                val localKeys = snapshot.second as Map<*, *>
                val pages = (remote as r).c0(syncKey) as ArrayList<ProgressPage>?
                if (pages != null && !pages.isEmpty()) {
                    val parsed = pages.map { page ->
                        val raw = page.rawProgress
                        if (page.progress == null && raw != null && raw.length != 0) {
                            try {
                                var text: String = raw
                                // Only text that contains '%' is URL-decoded before JSON parsing;
                                // plain JSON is parsed as it is.
                                if (text.contains("%")) {
                                    text = UrlCodec.decode(text)
                                }
                                page.progress = JsonProvider.json.decodeFromString(BookMeta.serializer().nullable, text)
                            } catch (e: Exception) {
                                EventLogger.error("Failed to parse read progress", "SyncProgressEntity")
                            }
                        }
                        // A page whose progress is still null after parsing throws here. The whole
                        // batch then fails before anything is applied, so a single bad page blocks
                        // the rest of that batch.
                        val progress = page.progress ?: throw IllegalStateException("Invalid read progress sync page")
                        page to progress
                    }
                    val applyLock = SessionGuard.lock
                    applyLock.lock()
                    try {
                        scope.ensureCurrent()
                        Transactions.run(dbHelper.queries, ProgressApplyLambda(dbHelper, parsed, this, localKeys))
                    } finally {
                        applyLock.unlock()
                    }
                    applied += pages.size
                    EventLogger.info("[SYNC] \u8fdb\u5ea6\u9875\u63d0\u4ea4 count=" + pages.size, "SyncBl")
                }
                // A page shorter than readTimeout, including an empty one, is taken as the last
                // page. ++round only runs after a full page, so with the values set by the
                // SdkConfig constructor (10 and 10) one call applies at most 10 full pages. Pages
                // of 10, 10 and 4 entries end after three rounds with applied = 24.
                if (pages == null || pages.size < readTimeout || ++round >= connectTimeout) {
                    break
                }
            }
        }
        return SyncConfig(SyncEntityType.ReadProgress, applied)
    }

    // Uploads unreported bookmarks in batches of 20; true when every batch went through and nothing is left.
    suspend fun uploadBookmarks(scope: UserScope, dbHelper: UserDbHelper?): Boolean {
        var allUploaded = true
        var cursor = ""
        while (true) {
            scope.ensureCurrent()
            val list: List<UnReportBookmark> =
                dbHelper?.unreportedBookmarks(20L, System.currentTimeMillis(), cursor) ?: emptyList()
            if (list.isEmpty()) {
                return if (allUploaded) {
                    // The final query uses limit 1, time -1 and an empty cursor to confirm that no
                    // unreported bookmark remains at all.
                    dbHelper?.unreportedBookmarks(1L, -1L, "").isNullOrEmpty()
                } else {
                    false
                }
            }
            // The next query resumes from the last id of this batch, so a batch that failed is not
            // fetched again in the same call.
            cursor = list.last().id
            val records = list.mapTo(ArrayList<UploadItem>(list.size)) { item ->
                val userId = requireNotNull(item.userId)
                val syncKey = requireNotNull(item.syncKey).toLong()
                val resourceId = item.resourceId ?: ""
                val fileId = item.fileId ?: ""
                val lastUpdateTime = requireNotNull(item.lastUpdateTime).toLong()
                UploadItem(syncKey, lastUpdateTime, item.id, userId, resourceId, fileId)
            }
            val data = list.map { item ->
                val status = item.dataStatus
                val syncData = SyncData(item.id, ContentType.Bookmark.value)
                syncData.resourceId = item.resourceId ?: ""
                syncData.fileId = item.fileId ?: ""
                syncData.lastUpdateTime = requireNotNull(item.lastUpdateTime).toLong()
                syncData.dataStatus = status
                val entity = BookEntity(0)
                entity.id = ""
                entity.title = ""
                entity.chapterTitle = ""
                entity.summary = ""
                entity.pagePath = ""
                entity.extra = ""
                entity.status = DataStatus.NORMAL
                entity.version = 1
                entity.id = item.id
                entity.title = item.title
                entity.chapterTitle = item.chapterTitle ?: ""
                entity.summary = item.summary ?: ""
                entity.position = item.position
                entity.pagePath = item.pagePath
                entity.createTime = item.createTime
                // Stored status -2 is sent as DELETED and -1 as RECYCLED; any other value is sent
                // as NORMAL.
                entity.status = when (status) {
                    -2 -> DataStatus.DELETED
                    -1 -> DataStatus.RECYCLED
                    else -> DataStatus.NORMAL
                }
                entity.updateTime = item.updateTime
                entity.markType = item.markType
                entity.version = item.version
                // The entity is serialized to JSON and then URL-encoded, which is the reverse of
                // the '%' decoding applied when progress is pulled.
                syncData.dataValue = UrlCodec.encode(
                    JsonProvider.json.encodeToString(BookEntity.serializer(), entity),
                    false
                )
                syncData
            }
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
            val list: List<UnReportNote> =
                dbHelper?.unreportedNotes(20L, System.currentTimeMillis(), cursor) ?: emptyList()
            if (list.isEmpty()) {
                return if (allUploaded) {
                    // Same full-table check as for bookmarks: limit 1 with no time bound and no
                    // cursor.
                    dbHelper?.unreportedNotes(1L, -1L, "").isNullOrEmpty()
                } else {
                    false
                }
            }
            cursor = list.last().id
            val records = list.mapTo(ArrayList<UploadItem>(list.size)) { item ->
                val userId = requireNotNull(item.userId)
                val syncKey = requireNotNull(item.syncKey).toLong()
                val resourceId = item.resourceId ?: ""
                val fileId = item.fileId ?: ""
                val lastUpdateTime = requireNotNull(item.lastUpdateTime).toLong()
                UploadItem(syncKey, lastUpdateTime, item.id, userId, resourceId, fileId)
            }
            val data = list.map { item ->
                val status = item.dataStatus
                val fileId = item.fileId
                val resourceId = item.resourceId
                val syncData = SyncData(item.id, ContentType.Note.value)
                syncData.resourceId = resourceId ?: ""
                syncData.fileId = fileId ?: ""
                syncData.lastUpdateTime = requireNotNull(item.lastUpdateTime).toLong()
                syncData.dataStatus = status
                val entity = NoteEntity(0)
                entity.id = ""
                entity.summary = ""
                entity.color = ColorOption.COLOR_RED
                entity.noteText = ""
                entity.pagePath = ""
                entity.startPath = ""
                entity.endPath = ""
                entity.chapterTitle = ""
                // These defaults are all overwritten below with the item's own values.
                entity.createTime = System.currentTimeMillis()
                entity.updateTime = System.currentTimeMillis()
                entity.dataStatus = DataStatus.NORMAL.value
                entity.version = 1
                entity.fileId = ""
                entity.resourceId = ""
                entity.extra = ""
                entity.id = item.id
                entity.resourceId = resourceId ?: ""
                entity.summary = item.summary
                entity.color = ColorOption.parse(item.colorName)
                entity.noteText = item.noteText ?: ""
                entity.pagePath = item.pagePath
                entity.chapterTitle = item.chapterTitle ?: ""
                entity.startOffset = item.startOffset
                entity.endOffset = item.endOffset
                entity.chapterIndex = item.chapterIndex
                entity.endPath = item.endPath ?: ""
                entity.startPath = item.startPath ?: ""
                entity.updateTime = item.updateTime
                entity.createTime = item.createTime
                entity.dataStatus = status
                entity.version = item.version
                entity.markStyle = item.markStyle
                entity.fileId = fileId ?: ""
                syncData.dataValue = UrlCodec.encode(
                    JsonProvider.json.encodeToString(NoteEntity.serializer(), entity),
                    false
                )
                syncData
            }
            val result = upsertSyncedItems(ArrayList(data), records, scope, dbHelper)
            if (!(result as Boolean)) {
                allUploaded = false
            }
        }
    }

    fun refreshChapterIndex() {
        val list = ((source as LayoutNode)).primaryEntries
        var layoutEntry: LayoutEntry? = null
        for (index in 0 until list.size) {
            val element = list.get(index) as LayoutEntry
            if (element.focus().isFocused()) {
                layoutEntry = element
                break
            }
        }
        // This returns when nothing is focused and nothing is selected, or when the focused key
        // already equals selected. Otherwise headers is set to a value different from readTimeout,
        // so the next updateReadingState recomputes selected.
        if (layoutEntry == null && (selected as LayoutItem?) == null || layoutEntry?.key == (selected as LayoutItem?)) {
            return
        }
        ((headers as IntState)).write(readTimeout + 1)
    }

    fun updateReadingState() {
        val intState: IntState = (headers as IntState)
        val layoutNode: LayoutNode = ((source as LayoutNode))
        val list = layoutNode.primaryEntries
        val trigger: IntState = (remote as IntState)
        // connectTimeout holds the last trigger value that was handled, so the pending request is
        // applied once per change of the counter.
        if (trigger.read() != connectTimeout) {
            connectTimeout = trigger.read()
            val ordinal = (request as LayoutRequestType).ordinal
            var layoutState: LayoutState = LayoutStates.initial
            when (ordinal) {
                3 -> {
                }

                0 -> {
                    layoutState = getCurrentState()
                }

                1 -> {
                    layoutState = getCurrentState().withKey((selected as LayoutItem?))
                }

                2 -> {
                    var found = false
                    for (index in 0 until list.size) {
                        val entry = list.get(index) as LayoutEntry
                        if (entry.key == (selected as LayoutItem?)) {
                            found = true
                            break
                        }
                    }
                    if (!found) {
                        layoutState = getCurrentState().reset()
                    }
                }

                else -> {
                    throw NoWhenBranchMatchedException()
                }
            }
            (baseUrl as MutableState<LayoutState>).value = layoutState
            // The request is consumed here, so the next call applies nothing until a new request
            // is set.
            request = LayoutRequestType.NoRequest
        }
        if (intState.read() != readTimeout) {
            val primary: Boolean = layoutNode.mode.isPrimary()
            // The focused entry is looked up in the primary entries in primary mode and in the
            // secondary entries otherwise.
            val candidates = if (primary) list else layoutNode.secondaryEntries
            var focusedEntry: LayoutEntry? = null
            for (index in 0 until candidates.size) {
                val next = candidates.get(index) as LayoutEntry
                if (next.focus().isFocused()) {
                    focusedEntry = next
                    break
                }
            }
            val focusedKey: LayoutItem? = focusedEntry?.key
            if (focusedKey != (selected as LayoutItem?)) {
                selected = focusedKey
            }
            // readTimeout holds the last headers value that was handled, so selected is recomputed
            // only after a change.
            readTimeout = (intState).read()
        }
    }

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

    suspend fun upsertSyncedItems(
        list: ArrayList<SyncData>,
        items: ArrayList<UploadItem>,
        scope: UserScope,
        dbHelper: UserDbHelper?
    ): Any? {
        val json = JsonProvider.json.encodeToString(ListSerializer(SyncData.serializer()), list)
        // items must not be empty, because first() throws NoSuchElementException; both upload
        // loops call this only with a non-empty batch. The first item's userId is taken as the
        // owner of the whole batch.
        val ownerId = items.first().userId
        // Maps id to syncKey in batch order. A duplicate id keeps the syncKey of its last
        // occurrence.
        val map = items.associateTo(LinkedHashMap<String?, Long?>()) { item ->
            item.id to item.syncKey
        }
        // If the post throws, the transaction below is never run, so local rows keep their
        // unreported state.
        val uploaded = postWithRetry(ownerId, map, scope, dbHelper, UploadLambda(this, json, null, 0)) as List<*>?

        return scope.runInTransaction(ReaderLambda2(dbHelper, items, uploaded, 26))
    }

    suspend fun runInUserScope(function: Function2<*, *, *>): Any? {
        // An existing UserScope in the coroutine context is reused. Otherwise the token and
        // session generation are read together under the lock, and the "Anonymous" user id becomes
        // "".
        val userScope: UserScope = coroutineContext[UserScope.Key] ?: run {
            val prefs = (source as SdkConfig).userSettings
            val lock = SessionGuard.lock
            lock.lock()
            try {
                UserScope(
                    prefs.readToken()?.userId?.takeIf { it != "Anonymous" } ?: "",
                    SessionGuard.generation,
                    prefs,
                    SessionGuard.signal
                )
            } finally {
                lock.unlock()
            }
        }
        val sessionContext = SessionContext(userScope, userScope.loadCached(baseUrl as UserDbCache))
        return ActionCoroutine.runWith(
            userScope,
            ScopedCallLambda(function, sessionContext, null)
        )
    }

    suspend fun runSyncRequest(
        type: SyncType,
        payload: Any?,
        function: suspend CoroutineScope.() -> Any?
    ): Any? {
        return e_2.j0((source as SdkConfig).userSettings, SyncRunLambda(this, type, payload, function, null))
    }

    // Offline, timeout, TLS and server failures hand the pending items to the retry store before rethrowing.
    suspend fun postWithRetry(
        url: String,
        headerMap: LinkedHashMap<String?, Long?>,
        scope: UserScope,
        dbHelper: UserDbHelper?,
        function: Function1<*, *>
    ): Any? {
        try {
            return (function as suspend () -> Any?).invoke()
        } catch (e: Exception) {
            // Cancellation is rethrown before the retry check, so a cancelled upload is never
            // queued as a failed one.
            if (e is CancellationException) {
                throw e
            } else {
                // Among server errors only code 500 is queued; other codes are rethrown without
                // queueing. Queued or not, the exception always propagates to the caller.
                val retryable = when (l4_2.f(e)) {
                    "timeout", "offline", "tls" -> true
                    else -> e is ConnectionException || e is ApiException && e.code == 500
                }
                if (retryable) {
                    scope.runInTransaction(ReaderLambda2(dbHelper, headerMap, url, 27))
                }
                throw e
            }
        }
    }

    suspend fun fetchItems(str: String, force: Boolean): Any? {
        val itemIds: List<String> = listOf(str)
        val result = runInUserScope(FetchItemsLambda(itemIds, this, force, null))
        // Returns null when the lookup yields no item for the id.
        return (result as List<*>).firstOrNull()
    }

    companion object {
        @JvmStatic
        fun logShelfMutation(
            step: String,
            action: String,
            resourceId: String,
            item: ReaderSettings?
        ) {
            // A missing item is logged as "none", status -1 and trialAvailable false.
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
            // Values from the stored state take priority; API values are used only where the state
            // has none. The TOC count falls back to 0.
            val trialAvailable = item?.trialAvailable ?: fallback.trialAvailable
            val trialUnavailableReason = item?.trialUnavailableReason ?: fallback.trialUnavailableReason
            val trialPercent = item?.trialPercent ?: fallback.trialPercent
            val allowTts = item?.allowTts ?: fallback.allowTts
            val tocCount = (item?.trialTocList ?: fallback.trialTocList)?.size ?: 0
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
            // runCatching keeps a logging failure from interrupting the progress apply it reports
            // on.
            runCatching {
                val localRevision = item?.revision
                val localSyncKey = item?.syncKey
                val localLastUpdateTime = item?.lastUpdateTime
                val localUploadStatus = item?.uploadStatus
                val cloudPosition = entry?.let { progress ->
                    ResourceLogFormatter.formatPosition(
                        progress.path,
                        progress.locator,
                        progress.offset,
                        progress.timestamp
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
            for (resourceDetail in list) {
                val resourceId = resourceDetail.resourceId.trim()
                val knownApiTrialAvailable = resourceDetail.trialAvailable
                // Blank resource ids are skipped. No shelf state is ever created here; only
                // existing states are updated.
                if (resourceId.length == 0) {
                    continue
                }
                if (repo != null) {
                    val item = repo.shelfState(resourceId)
                    if (item != null) {
                        val type = item.ownershipType.trim()
                        // A stored state with a blank ownership type is left untouched.
                        if (type.length == 0) {
                            logShelfBackfill("skip_empty_ownership_type", resourceId, item, resourceDetail)
                            continue
                        }
                        val readerSettings = ReaderSettings()
                        val apiTocList = ArrayList(resourceDetail.trialTocList)
                        val existingTrialTocList = item.trialTocList
                        // Example: a stored "trial" state with 5 TOC entries, and an API response
                        // saying the trial is available with 0 entries, keeps the 5 stored
                        // entries. In every other case the API list replaces the stored one.
                        val tocList = if (type.trim() == "trial" && knownApiTrialAvailable && apiTocList.isEmpty()
                            && !existingTrialTocList.isEmpty()
                        ) ArrayList(existingTrialTocList) else ArrayList(apiTocList)
                        // The unavailable reason is cleared whenever the API reports the trial as
                        // available.
                        val reason = if (knownApiTrialAvailable) "" else resourceDetail.trialUnavailableReason.trim()
                        readerSettings.resourceId = resourceId
                        readerSettings.ownershipType = type
                        readerSettings.trialPercent = resourceDetail.trialPercent
                        readerSettings.trialAvailable = knownApiTrialAvailable
                        readerSettings.trialUnavailableReason = reason
                        readerSettings.allowTts = resourceDetail.allowTts
                        readerSettings.trialDetail = resourceDetail.trialDetail
                        readerSettings.trialTocList = tocList
                        // Status is always carried over from the stored state, never taken from
                        // the API.
                        readerSettings.status = item.status
                        repo.saveShelfState(readerSettings)
                        logShelfBackfill("merged_from_updated_resource", resourceId, readerSettings, resourceDetail)
                        continue
                    }
                }
                logShelfBackfill("skip_missing_shelf_state", resourceId, null, resourceDetail)
            }
        }
    }
}

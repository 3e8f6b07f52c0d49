package app.sync3

import layout.LayoutEntry
import layout.LayoutItem
import layout.LayoutNode
import layout.LayoutRequestType
import layout.LayoutState
import layout.LayoutStates
import state.ComposeStates
import state.IntState
import androidx.compose.runtime.MutableState
import io.ktor.http.encodeURLParameter
import com.google.android.gms.internal.measurement.l4_2
import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda2
import app.constants.ColorOption
import app.constants.ContentType
import app.constants.DataStatus
import app.store.ActionCoroutine
import db.UploadItem
import app.entity.BookEntity
import com.pelnetec.talnenia.entity.NoteEntity
import app.entity.SyncData
import app.error.ApiException
import kotlinx.serialization.builtins.ListSerializer
import app.library.UnReportBookmark
import app.library.UnReportNote
import java.net.ConnectException as ConnectionException
import scope.ScopedCallLambda
import app.vault.loadCached
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import app.vault.UserScope
import account.store.UserDbHelper
import account.store.UserDbCache
import app.vault.SessionGuard
import app.image.SdkConfig
import app.api.ApiHolder as JsonProvider

/** Members of ShelfSyncClient that nothing in the app calls; moved out unchanged: they need Compose's lazy-layout focus internals (layout.LayoutNode, LayoutState, LayoutStates, LayoutEntry, LayoutItem, LayoutRequestType, state.IntState, state.ComposeStates), which exist nowhere. */
private class ShelfSyncClientPending {
    constructor(source: LayoutNode?) {
        this.source = source
        this.baseUrl = ComposeStates.create(LayoutStates.initial)
        this.remote = IntState(0)
        this.request = LayoutRequestType.NoRequest
        this.headers = IntState(0)
    }

    fun getCurrentState(): LayoutState = (baseUrl as MutableState<*>).value as LayoutState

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

    // Also moved out unchanged: nothing in the app calls these (only leftover continuation classes
    // that nothing builds). They need db.UploadItem, UploadLambda, FetchItemsLambda,
    // ScopedCallLambda and SessionContext(UserScope, db), which exist nowhere; the user-database
    // queries unreportedBookmarks/unreportedNotes, which UserDbHelper lacks; entity members (id,
    // title, markType, colorName ...) that UnReportBookmark, UnReportNote, BookEntity and NoteEntity
    // do not have; and ReaderLambda2 kinds 26 and 27, which in ReaderLambda2 are text-editing
    // steps, not the upload bookkeeping these calls expect.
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
                syncData.dataValue = JsonProvider.json.encodeToString(BookEntity.serializer(), entity)
                    .encodeURLParameter(false)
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
                syncData.dataValue = JsonProvider.json.encodeToString(NoteEntity.serializer(), entity)
                    .encodeURLParameter(false)
                syncData
            }
            val result = upsertSyncedItems(ArrayList(data), records, scope, dbHelper)
            if (!(result as Boolean)) {
                allUploaded = false
            }
        }
    }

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
}

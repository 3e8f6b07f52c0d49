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
    var selected: Any? = null
    val headers: Any
    var baseUrl: Any? = null
    var connectTimeout: Int = 0
    var readTimeout: Int = 0
    var source: Any? = null
    var remote: Any? = null
    var request: Any? = null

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
    // that nothing builds). They need FetchItemsLambda, ScopedCallLambda and
    // SessionContext(UserScope, db), which exist nowhere. (uploadBookmarks, uploadNotes,
    // upsertSyncedItems and postWithRetry were moved back to ShelfSyncClient: SyncTaskCoroutine and
    // SyncTaskCoroutine2 call them.)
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

    suspend fun fetchItems(str: String, force: Boolean): Any? {
        val itemIds: List<String> = listOf(str)
        val result = runInUserScope(FetchItemsLambda(itemIds, this, force, null))
        // Returns null when the lookup yields no item for the id.
        return (result as List<*>).firstOrNull()
    }

    // Moved from the ShelfSyncClient(config, dbCache, remote, dispatch) constructor: nothing on the
    // sync path reads `selected` (only the layout role above does), and app.trace.ApiHolder exists
    // nowhere.
    //     this.selected = ApiHolder(15)
}

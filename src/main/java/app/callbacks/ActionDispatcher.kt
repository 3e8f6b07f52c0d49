package app.callbacks

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.EventSink
import app.diagnostics2.LoggerHolder as EventSinks
import app.holder3.ValueHolder
import ui.toast.ToastUtils
import com.ralterix.lib.tools.permission.PermissionUtil
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadTask
import com.pelnetec.talnenia.ui.account.ShowDeviceDisableDialogActivity
import com.pelnetec.talnenia.ui.read.BookNoteAdapter
import com.pelnetec.talnenia.ui.read.NotesRecycleFragment
import com.pelnetec.talnenia.ui.read.NotesRecycleTask
import com.pelnetec.talnenia.ui.reader.readium.CacheEventBuilder
import com.pelnetec.talnenia.ui.shelf.search.ShelfSearchActivity
import com.pelnetec.talnenia.ui.store.search.SearchActivity
import com.pelnetec.talnenia.ui.user.BookNoteDetailActivity
import com.pelnetec.talnenia.ui.user.notification.NotificationCenterActivity
import coroutines.Coroutines
import v9.Logger2 as AppLog
import nav.ActivityLauncher
import app.booknote.NoteDetailDialog
import app.booknote.NoteDetailHolder
import notes.NoteDialogTask
import notice.NotificationTask
import progress.DownloadProgressStore
import app.util9.ImageCaptureLauncher as PermissionRequest
import app.dispatchers.AppDispatchers
import sdk.SdkManager
import searchdb.SearchHistoryQueries
import searchdb.SearchQueryListeners
import shelfdb.ShelfQueryListeners
import com.pelnetec.talnenia.constants.DownloadStatus
import sync.PendingLinkHolder
import home.HomeTab
import tasks.BackgroundJob
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3

// Dispatches one of several three-argument callbacks, selected by [kind], on [target].
class ActionDispatcher(val kind: Int, val target: Any?) :
    Function3<Any?, Any?, Any?, Any?> {

    /**
     * The third argument is accepted but not stored, so dispatch depends only on kind and target.
     */
    constructor(kind: Int, target: Any?, extra: Any?) : this(kind, target)

    /**
     * A DiagnosticContext alone always selects kind 18.
     */
    constructor(context: DiagnosticContext) : this(18, context)

    /**
     * Each branch casts target and p1 to p3 to the exact types its kind expects, so a mismatched
     * argument throws ClassCastException instead of being ignored.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // Kinds 0 to 28 are matched explicitly; any other kind falls to the last branch, which
        // then requires target to be a NotificationCenterActivity.
        return when (kind) {
            1 -> {
                val owner = target as PermissionUtil
                val dialog = p1 as Dialog
                val views = p2 as View
                val action = p3 as Int
                // Action 1 opens this app's system settings page, and action 2 leaves the screen;
                // any other action does nothing.
                when (action) {
                    1 -> {
                        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        intent.data = Uri.parse("package:" + owner.getPackageName())
                        owner.startActivityForResult(intent, owner.settingsRequestCode)
                    }
                    2 -> {
                        val callbacks = PermissionUtil.callbacks
                        val key = owner.key
                        val request = callbacks[key] as PermissionRequest?
                        val absent = request == null
                        // The toast appears only when a request is registered under owner.key; the
                        // screen finishes either way.
                        if (!absent) {
                            ToastUtils.showShortToast(R.string.open_camera_failed)
                        }
                        owner.finish()
                    }
                }
                Unit
            }
            16 -> {
                val owner = target as DownloadTask
                val processId = p1 as Int
                val taskTag = p2 as Long
                val totalSize = p3 as Long
                // The record's fileId is stored together with the three arguments before the
                // status changes to DOWNLOADING.
                DownloadProgressStore.instance.update(processId, taskTag, totalSize, owner.record.fileId)
                owner.updateStatus(DownloadStatus.DOWNLOADING)
                Unit
            }
            17 -> {
                val owner = target as NotesRecycleFragment
                val dialog = p1 as Dialog
                val views = p2 as View
                val action = p3 as Int
                // Only action 2 starts the recycle task; any other action leaves the notes
                // untouched.
                val confirmed = action == 2
                if (confirmed) {
                    Coroutines.launch(
                        Coroutines.newScope(),
                        AppDispatchers.background,
                        null,
                        NotesRecycleTask(owner, null, 0),
                        2,
                    )
                }
                Unit
            }
            18 -> {
                val sink: EventSink = EventSinks.instance
                val context = target as DiagnosticContext
                val cacheHit = p1 as Boolean
                val elapsedMs = p2 as Long
                val bytes = p3 as Int
                // CacheEventBuilder takes the values in reverse order: bytes, elapsedMs, cacheHit.
                sink.captureWithContext(
                    "reader.image_page.prepared",
                    context,
                    CacheEventBuilder(bytes, elapsedMs, cacheHit),
                )
                // For invoke(true, 42L, 1024) this prints "cacheHit=true elapsedMs=42 bytes=1024".
                AppLog.print(
                    "ReadiumReaderActivity",
                    "[ReadiumPerf] event=image_page_prepared cacheHit=$cacheHit elapsedMs=$elapsedMs bytes=$bytes",
                )
                Unit
            }
            20 -> {
                val owner = target as PendingLinkHolder
                owner.release()
                Unit
            }
            22 -> {
                val owner = target as ShelfSearchActivity
                val dialog = p1 as Dialog
                val views = p2 as View
                val action = p3 as Int
                if (action == 2) {
                    val history = SdkManager.database().shelfSearchHistory.source.current()
                    // With no current history, the delete is skipped, but the list still reloads
                    // and the toast still shows.
                    if (history != null) {
                        val queries = history.queries
                        queries.driver.execute(1037855553, "DELETE FROM ShelfSearchHistory", null)
                        // Listeners are notified under the same identifier used for the delete so
                        // that queries watching this table refresh.
                        queries.notifyQueries(1037855553, ShelfQueryListeners(queries, 5))
                    }
                    owner.reloadHistory()
                    ToastUtils.showShortToast(R.string.has_clear_search_data)
                }
                Unit
            }
            24 -> {
                val owner = target as SearchActivity
                val dialog = p1 as Dialog
                val views = p2 as View
                val action = p3 as Int
                if (action == 2) {
                    val queries = (SdkManager.database().searchHistory.holder as ValueHolder).value as SearchHistoryQueries
                    queries.driver.execute(1738319775, "DELETE FROM SearchHistory", null)
                    // The notification uses the delete's identifier so that history observers
                    // reload.
                    queries.notifyQueries(1738319775, SearchQueryListeners(queries, 7))
                    // The list is reloaded after the delete so the screen shows the empty history.
                    owner.reloadHistory()
                    ToastUtils.showShortToast(R.string.has_clear_search_data)
                }
                Unit
            }
            25 -> {
                val owner = target as Function0<Unit>
                val dialog = p1 as Dialog
                // The dialog closes for every action; the callback runs only for action 2.
                dialog.dismiss()
                if (p3 == 2) owner.invoke()
                Unit
            }
            26 -> {
                val page = target as NoteDetailHolder
                val dialog = p1 as Dialog
                val action = p3 as Int
                val confirmed = action == 2
                if (confirmed) {
                    val api = SdkManager.noteApi()
                    // A note without an id throws here, before anything is deleted.
                    val noteId = page.note().id!!
                    api.deleteNote(noteId)
                    val listener = page.listener
                    val note = page.note()
                    // The listener's host must be a BookNoteDetailActivity, or this cast throws
                    // after the note has already been deleted through the API.
                    val activity = listener.host as BookNoteDetailActivity
                    val adapter: BookNoteAdapter = activity.noteAdapter()
                    // The selection is cleared before the note is removed, so no stale position
                    // points past the shortened list.
                    adapter.selectedPosition = -1
                    adapter.removeNote(note)
                    adapter.notifyDataSetChanged()
                    activity.refreshView()
                    Coroutines.launch(
                        Coroutines.newScope(),
                        AppDispatchers.background,
                        null,
                        BackgroundJob(2, 7, null),
                        2,
                    )
                }
                Unit
            }
            27 -> {
                val page = target as NoteDetailDialog
                val dialog = p1 as Dialog
                val action = p3 as Int
                val confirmed = action == 2
                if (confirmed) {
                    val api = SdkManager.noteApi()
                    val noteId = page.note().id!!
                    api.deleteNote(noteId)
                    // With no listener, nothing is notified, but the background task still starts.
                    page.listener?.notifyChanged()
                    Coroutines.launch(
                        Coroutines.newScope(),
                        AppDispatchers.background,
                        null,
                        NoteDialogTask(page, null, 3),
                        2,
                    )
                }
                Unit
            }
            28 -> {
                val page = target as ShowDeviceDisableDialogActivity
                val dialog = p1 as Dialog
                val action = p3 as Int
                // This dialog confirms with action 3, unlike the others, which use 2.
                if (action == 3) {
                    // The store tab is requested before this screen closes itself.
                    ActivityLauncher.showTab(page, HomeTab.STORE)
                    page.onBackPressed()
                }
                Unit
            }
            else -> {
                val page = target as NotificationCenterActivity
                val dialog = p1 as Dialog
                val action = p3 as Int
                if (action == 2) {
                    // lifecycleScope cancels the task when the activity is destroyed.
                    Coroutines.launch(
                        page.lifecycleScope,
                        AppDispatchers.background,
                        null,
                        NotificationTask(page, null, 2),
                        2,
                    )
                }
                Unit
            }
        }
    }
}

/*
 * Routes dialog button results and an image-page timing report through one Function3 object, where
 * the integer kind picks the branch and target supplies the object acted on. Callers must pass the
 * arguments in the order and types each branch casts them to. A mismatched type fails with
 * ClassCastException, and an unlisted kind throws IllegalArgumentException. In the dialog
 * branches, the third argument is an action code; in kinds 17, 24 and 25, only code 2 does the
 * work.
 */
package app.callbacks

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.EventSink
import app.diagnostics2.LoggerHolder as EventSinks
import ui.toast.ToastUtils
import com.ralterix.lib.tools.permission.PermissionUtil
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.read.NotesRecycleFragment
import com.pelnetec.talnenia.ui.reader.readium.CacheEventBuilder
import com.pelnetec.talnenia.ui.store.search.SearchActivity
import v9.Logger2 as AppLog
import app.util9.ImageCaptureLauncher as PermissionRequest
import app.dispatchers.AppDispatchers
import app.adapters.QueryDatabase as SearchHistoryQueries
import app.coroutines.CoroutineDelays
import com.pelnetec.talnenia.ui.read.reloadNotes
import kotlinx.coroutines.launch
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3

// Dispatches one of several three-argument callbacks, selected by [kind], on [target].
class ActionDispatcher(val kind: Int, val target: Any?) :
    Function3<Any?, Any?, Any?, Any?> {

    constructor(kind: Int, target: Any?, extra: Any?) : this(kind, target)

    /**
     * Fixes kind 18, so this dispatcher only reports image-page preparation for the given context.
     */
    constructor(context: DiagnosticContext) : this(18, context)

    /**
     * Each listed branch returns Unit; the value exists only to satisfy Function3's return type.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return when (kind) {
            1 -> {
                val owner = target as PermissionUtil
                val dialog = p1 as Dialog
                val views = p2 as View
                val action = p3 as Int
                when (action) {
                    1 -> {
                        // Action 1 opens the system app-details screen for this package, and the
                        // result comes back under owner.settingsRequestCode.
                        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        intent.data = Uri.parse("package:" + owner.getPackageName())
                        owner.startActivityForResult(intent, owner.settingsRequestCode)
                    }
                    2 -> {
                        val callbacks = PermissionUtil.callbacks
                        val key = owner.key
                        // The toast shows only when a callback is registered under owner.key,
                        // while the activity finishes in both cases.
                        val request = callbacks[key]
                        val absent = request == null
                        if (!absent) {
                            ToastUtils.showShortToast(R.string.open_camera_failed)
                        }
                        owner.finish()
                    }
                }
                Unit
            }
            17 -> {
                val owner = target as NotesRecycleFragment
                val dialog = p1 as Dialog
                val views = p2 as View
                val action = p3 as Int
                val confirmed = action == 2
                if (confirmed) {
                    // Action 2 reloads notes with true, running on the main dispatcher inside a
                    // scope from CoroutineDelays.createScope.
                    CoroutineDelays.createScope().launch(AppDispatchers.main) { reloadNotes(true, owner) }
                }
                Unit
            }
            18 -> {
                val sink: EventSink = EventSinks.instance
                val context = target as DiagnosticContext
                val cacheHit = p1 as Boolean
                val elapsedMs = p2 as Long
                val bytes = p3 as Int
                // Arguments arrive as cacheHit, elapsedMs, bytes but the builder takes them
                // reversed; for example, (true, 40L, 2048) becomes CacheEventBuilder(2048, 40,
                // true).
                sink.captureWithContext(
                    "reader.image_page.prepared",
                    context,
                    CacheEventBuilder(bytes, elapsedMs, cacheHit),
                )
                // Mirrors the same three values to the app log as a single key=value line under a
                // fixed tag.
                AppLog.print(
                    "ReadiumReaderActivity",
                    "[ReadiumPerf] event=image_page_prepared cacheHit=$cacheHit elapsedMs=$elapsedMs bytes=$bytes",
                )
                Unit
            }
            24 -> {
                val owner = target as SearchActivity
                val dialog = p1 as Dialog
                val views = p2 as View
                val action = p3 as Int
                if (action == 2) {
                    val queries: SearchHistoryQueries = app.tts4.SdkInitializer.requireSdk().storeDatabase
                    // Deletes every search history row, then notifies with the same identifier
                    // passed to execute so searchHistoryQueries listeners are told of the change.
                    queries.driver.execute(1738319775, "DELETE FROM SearchHistory", null)
                    queries.notifyQueries(1738319775) { queries.searchHistoryQueries }
                    // Reloading after the delete lets the activity show the emptied history before
                    // the toast confirms it.
                    owner.loadSearchHistory()
                    ToastUtils.showShortToast(R.string.has_clear_search_data)
                }
                Unit
            }
            25 -> {
                val owner = target as Function0<Unit>
                val dialog = p1 as Dialog
                // The dialog is dismissed for every action code, and only code 2 runs the stored
                // callback.
                dialog.dismiss()
                if (p3 == 2) owner.invoke()
                Unit
            }
            else -> throw IllegalArgumentException("ActionDispatcher: unknown kind $kind")
        }
    }
}

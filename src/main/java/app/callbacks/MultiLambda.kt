package app.callbacks

import android.app.Dialog
import android.content.Intent
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.ui.InternetSpeedUpActivity
import com.pelnetec.talnenia.ui.SettingActivity
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.ReaderDrmPresentation
import app.model.SpeedUpServerEntity
import app.core2.SpeedUpServerStore
import jobs.ScopedTask
import logging.Logger
import app.dispatchers.AppDispatchers
import app.vault.UserScope
import app.epub.ValueDispatcher
import app.body.CftToggleLambda
import app.coroutines.CoroutineDelays
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

// Funções lambda anaminadas
class MultiLambda(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Same fields as the primary constructor with the order changed; `flag` is never read.
     */
    constructor(second: Any?, flag: Boolean, first: Any?, kind: Int) : this(kind, first, second)

    /**
     * `kind` picks the branch. `first`, `second` and `p1`..`p3` are cast to the types that branch
     * expects, so a mismatched `kind` throws ClassCastException rather than falling through. The
     * kinds nothing builds wait in MultiLambdaPending.kt; any other kind throws.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return when (kind) {
            14 -> {
                val activity = first as ReadiumReaderActivity
                val presentation = second as ReaderDrmPresentation
                p1 as Dialog
                p2 as android.view.View
                val button = p3 as Int
                // The activity finishes on every button. Only button 2, and only when `retryable`
                // is true, starts a copy of the same intent.
                activity.finish()
                // Button 2 reopens the reader with the same intent
                if (presentation.retryable && button == 2) {
                    val intent = activity.intent
                    activity.startActivity(Intent(intent))
                }
                Unit
            }

            16 -> {
                val key = first as String
                val activity = second as InternetSpeedUpActivity
                p1 as Dialog
                p2 as android.view.View
                val button = p3 as Int
                if (button == 2) {
                    val speedUpServer = activity.speedUpServer
                    val serverAdapter = activity.serverAdapter
                    val isSelected: Boolean
                    // Whether the deleted key is the current selection is decided before
                    // `refreshServerList()` reloads the list. That is why `isSelected` is computed
                    // first.
                    if (key == speedUpServer) {
                        // With exactly 2 items, the selection is cleared and an empty string is
                        // persisted. With more items, the selection stays until the reselect
                        // below.
                        if (serverAdapter.itemCount == 2) {
                            activity.speedUpServer = ""
                            ValueDispatcher.getInstance().putString("SpeedUpServer", "")
                            APP.instance!!.appScope.launch { (CftToggleLambda(1, 2, null) as suspend () -> Any?).invoke() }
                        }
                        isSelected = true
                    } else {
                        isSelected = false
                    }
                    val logEnabled = app.tts4.SdkInitializer.requireSdk().config.userSettings.isCftLogEnabled()
                    // A lookup or delete failure is only logged, and `refreshServerList()` still runs
                    // afterwards.
                    try {
                        val server = SpeedUpServerStore.find(key)
                        if (server != null) {
                            SpeedUpServerStore.delete(server.serverId)
                        } else {
                            Logger.logMessage("The server with key $key does not exist", 8, logEnabled)
                        }
                    } catch (e: Throwable) {
                        Logger.logError(logEnabled, "Failed to delete speed up server", true, e)
                    }
                    activity.refreshServerList()
                    // After a selected server is deleted, the first remaining item is selected.
                    // This happens only when more than one item is left and that item has an
                    // address.
                    if (isSelected && serverAdapter.itemCount > 1) {
                        val servers = serverAdapter.items
                        val firstServer = if (servers != null) servers[0] as SpeedUpServerEntity? else null
                        val serverAddress = firstServer?.key
                        if (serverAddress != null) {
                            activity.setSpeedUpServer(serverAddress)
                        }
                    }
                }
                Unit
            }

            17 -> {
                val activity = first as SettingActivity
                val option = second as UserScope
                p1 as Dialog
                p2 as android.view.View
                val button = p3 as Int
                if (button == 2) {
                    // Only button 2 starts the task, and it runs on `AppDispatchers.background`.
                    CoroutineDelays.launch(
                        activity.lifecycleScope,
                        AppDispatchers.background,
                        null,
                        ScopedTask(option, activity, null, 5),
                        2
                    )
                }
                Unit
            }

            else -> throw IllegalArgumentException("MultiLambda: no role for kind $kind")
        }
    }
}

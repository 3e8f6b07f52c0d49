/*
 * Launches automatic sync work from a lifecycle-bound coroutine scope. startAutoSync accepts only
 * automatic triggers, then runs BookStoreHelper.syncOnTrigger with the shared autoSyncer on the IO
 * dispatcher, with the error collector attached.
 */
package app.sync

import androidx.lifecycle.LifecycleCoroutineScope
import app.core3.BookStoreHelper
import app.lambda.SyncSuspendLambda
import app.tts4.ErrorReporter2
import com.pelnetec.talnenia.drm.DrmDispatchFunction
import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda3
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// ─────────────────── 触发入口 ───────────────────
object AutoSyncTrigger {

    @JvmField
    val autoSyncer = BookStoreHelper(
        DrmDispatchFunction(28),
        DrmDispatchFunction(29),
        SyncSuspendLambda(2, 5, null),
        AutoSyncCallback(0),
        ReaderLambda3(26),
        7
    )

    /**
     * 应用边界只发起自动同步，非自动触发直接拒绝。
     */
    fun startAutoSync(viewScope: LifecycleCoroutineScope, trigger: SyncTrigger) {
        val context = Dispatchers.IO + ErrorReporter2.errorCollector
        val syncer = autoSyncer
        // The require throws IllegalArgumentException before anything is launched, so a
        // non-automatic trigger never starts a coroutine.
        require(trigger.isAutomatic) { "应用边界只发起自动同步：$trigger" }
        // The job belongs to viewScope, so it is cancelled when that lifecycle is destroyed.
        viewScope.launch(context) {
            BookStoreHelper.syncOnTrigger(syncer, trigger)
        }
    }
}

/*
 * Delivers the view model's non-null events to a DispatchingCollector. For any kind but 0, it does
 * so only while the activity is RESUMED, restarting collection on each resume.
 */
package app.register

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.drm.migration.DispatchingCollector
import kotlinx.coroutines.flow.filterNotNull
import com.pelnetec.talnenia.ui.account.registerentry.RegisterEntryActivity

class RegisterEntryCollectSuspend(
    val activity: RegisterEntryActivity,
    val kind: Int,
) {
    suspend fun invokeSuspend() {
        when (kind) {
            0 -> {
                // Collecting a StateFlow never completes, so kind 0 returns only when it is
                // cancelled.
                activity.getViewModel().events.filterNotNull().collect(DispatchingCollector(10, activity))
            }
            else -> {
                // 仅在页面处于 RESUMED 时收集事件
                activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    RegisterEntryCollectSuspend(activity, 0).invokeSuspend()
                }
            }
        }
    }
}

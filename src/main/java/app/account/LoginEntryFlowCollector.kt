/*
 * Collects the activity's view-model events, skipping nulls, through a DispatchingCollector. Mode
 * 0 collects directly; any other mode starts a mode-0 collector each time the activity reaches
 * RESUMED, and collection stops when the activity drops below that state.
 */
package app.account

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.drm.migration.DispatchingCollector
import com.pelnetec.talnenia.ui.account.loginentry.LoginEntryActivity
import kotlinx.coroutines.flow.filterNotNull

class LoginEntryFlowCollector(private val mode: Int, private val activity: LoginEntryActivity) {
    suspend fun process() {
        when (mode) {
            0 -> {
                activity.viewModel.eventFlow.filterNotNull().collect(DispatchingCollector(7, activity))
            }
            else -> {
                // 仅在页面处于 RESUMED 时收集事件
                activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    LoginEntryFlowCollector(0, activity).process()
                }
            }
        }
    }
}

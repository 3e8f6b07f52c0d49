package redeem

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.pelnetec.talnenia.ui.user.redeem.RedeemBookActivity
import kotlinx.coroutines.CoroutineScope
import app.progress.ResumableTask

/**
 * Coroutine body launched for [activity]: kind 0 collects the view model state,
 * any other kind runs the lifecycle-bound task while the activity is started.
 */
class RedeemCollectJob(@JvmField val activity: RedeemBookActivity, @JvmField val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        when (kind) {
            0 -> {
                val viewModel = activity.viewModel
                // collect suspends until the state flow completes or this coroutine is cancelled.
                viewModel.state.a.collect(RedeemCollector(activity, 0))
            }
            else -> {
                // repeatOnLifecycle runs the task each time the activity reaches STARTED and
                // cancels it when the activity drops below that state.
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) { ResumableTask(1, 0, null, activity).invoke(this) }
            }
        }
    }
}

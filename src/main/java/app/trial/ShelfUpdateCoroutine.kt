/*
 * Coroutine body run after a shelf request returns; mode 0 handles adding and any other mode
 * handles removing. On success it sets owner.isInShelf, shows a toast and refreshes the trial-end
 * dialog's shelf label. It then posts a DeferredFlagRunnable carrying the new shelf state to the
 * activity's UI thread and passes a Flag(true) to d_2.b().f.
 */
package app.trial

import analytics.Analytics
import app.event.Flag
import app.shelf.entity.ReaderSettings
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.DeferredFlagRunnable
import qy.d_2
import kotlinx.coroutines.CoroutineScope as a0_2
import ui.toast.ToastUtils

// mode 0：加入书架成功后的处理；其他：移出书架成功后的处理
class ShelfUpdateCoroutine(
    private val shelfResult: ReaderSettings?,
    private val owner: BookReadTrialFeature,
    private val mode: Int
) : suspend (a0_2) -> Unit {
    override suspend fun invoke(scope: a0_2) {
        when (mode) {
            0 -> {
                // Adding counts as successful only when the result is non-null and its brightness
                // equals 1; otherwise nothing changes and no toast is shown.
                if (shelfResult != null && shelfResult.brightness == 1) {
                    owner.isInShelf = true
                    Analytics.logEvent(
                        "trial_add_to_shelf_success",
                        "book_id",
                        owner.bookId
                    )
                    ToastUtils.showShortToast(R.string.trial_added_to_shelf)
                    // When no trial-end dialog exists (null), the label update is skipped.
                    owner.trialEndDialog?.updateShelfLabel(true)
                    val activity = owner.accessController.activity
                    val activityInfo = DeferredFlagRunnable(activity, true, 0)
                    activity.runOnUiThread(activityInfo)
                    val instance = d_2.b()
                    val response = Flag(true)
                    instance.f(response)
                }
            }
            else -> {
                // Removing needs only a non-null result, with no brightness check, and no
                // analytics event is logged.
                if (shelfResult != null) {
                    owner.isInShelf = false
                    ToastUtils.showShortToast(R.string.trial_removed_from_shelf)
                    owner.trialEndDialog?.updateShelfLabel(false)
                    val activity = owner.accessController.activity
                    val activityInfo = DeferredFlagRunnable(activity, false, 0)
                    activity.runOnUiThread(activityInfo)
                    val instance = d_2.b()
                    val response = Flag(true)
                    instance.f(response)
                }
            }
        }
    }
}

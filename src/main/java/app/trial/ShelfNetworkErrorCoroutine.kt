/*
 * Coroutine body run when a shelf request fails for lack of network. It logs a trial_network_error
 * event with the owner's book id and an error_type of add_shelf for mode 0 or remove_shelf
 * otherwise, then shows the same no-network toast. The scope argument is not used.
 */
package app.trial

import analytics.Analytics
import com.pelnetec.talnenia.R
import kotlinx.coroutines.CoroutineScope as a0_2
import ui.toast.ToastUtils

// 书架操作网络失败时上报并提示；mode 0 为加入，其他为移出
class ShelfNetworkErrorCoroutine(private val owner: BookReadTrialFeature, private val mode: Int) :
    suspend (a0_2) -> Unit {
    override suspend fun invoke(scope: a0_2) {
        when (mode) {
            0 -> {
                // Arguments alternate between key and value: book_id, then error_type.
                Analytics.logEvent(
                    "trial_network_error",
                    "book_id",
                    owner.bookId,
                    "error_type",
                    "add_shelf"
                )
                ToastUtils.showShortToast(R.string.no_network_connect)
            }
            else -> {
                Analytics.logEvent(
                    "trial_network_error",
                    "book_id",
                    owner.bookId,
                    "error_type",
                    "remove_shelf"
                )
                ToastUtils.showShortToast(R.string.no_network_connect)
            }
        }
    }
}

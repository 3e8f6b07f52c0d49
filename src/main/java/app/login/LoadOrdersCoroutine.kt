/*
 * Loads one page of orders into OrderListActivity, optionally showing a loading dialog. Offset 0
 * replaces the list and any other offset appends to it. A result is applied only when requestSeq
 * still equals the activity's current value, so a newer request makes older ones stale.
 */
package app.login

import android.view.View
import app.dialog.LoadingDialog
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.ui.account.OrderListActivity
import java.util.concurrent.CancellationException

suspend fun LoadOrdersCoroutine(
    dialog: LoadingDialog?,
    offset: Long,
    requestSeq: Long,
    activity: OrderListActivity,
) {
    try {
        dialog?.show()
        val orders = SdkInitializer.requireSdk().userRepository.refreshOrder(offset)
        // A stale or null result leaves the list untouched, but the finally block still runs.
        if (requestSeq != activity.requestSeq || orders == null) return

        val entities = ArrayList<Any?>(orders)
        if (offset == 0L) {
            activity.recycleAdapter.setItems(entities)
        } else {
            activity.recycleAdapter.addItems(entities)
        }
        // An empty page turns off load-more, which ends paging.
        activity.refreshLayout.setEnableLoadMore(orders.isNotEmpty())
        if (orders.isNotEmpty()) {
            // The next page starts after the last order: if its lastUpdateTime is 5000, the next
            // call passes offset 5000.
            activity.pageOffset = orders.last().lastUpdateTime
        } else if (offset == 0L) {
            activity.pageOffset = 0
        }
    } catch (t: CancellationException) {
        // Cancellation is rethrown so it propagates instead of being reported as an error.
        throw t
    } catch (e: Exception) {
        if (requestSeq == activity.requestSeq) {
            ErrorReporter2.reportError(e)
        }
    } finally {
        // The dialog is dismissed on every outcome, including stale and failed requests.
        dialog?.dismiss()
        // Only the latest request updates the empty/list visibility.
        if (requestSeq == activity.requestSeq) {
            val isEmpty = activity.recycleAdapter.itemCount == 0
            activity.emptyLayout.setVisibility(if (isEmpty) View.VISIBLE else View.GONE)
            activity.refreshLayout.setVisibility(if (isEmpty) View.GONE else View.VISIBLE)
            activity.refreshLayout.closeHeaderOrFooter()
        }
    }
}

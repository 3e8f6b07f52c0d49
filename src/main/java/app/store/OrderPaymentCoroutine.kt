/*
 * Requests a price quote for the given books and shows the total, or routes a failure to the
 * payment error handler. Each result path first checks that requestId still equals
 * activity.quoteSequence and that host is current, so a superseded quote neither reports nor
 * touches the views. The finally block always dismisses the dialog. Only for the latest request
 * does it set canQuote back to true and clear quoteJob.
 */
package app.store

import app.analytics.OnceReporter
import app.callbacks.ActionDispatcher2
import com.pelnetec.talnenia.ui.store.ProductActiveActivity
import app.diagnostics2.ResultKind
import app.dialog.LoadingDialog
import app.callbacks2.DispatchLambda
import app.vault.UserScope
import app.util9.FormatUtils
import java.util.concurrent.CancellationException
import com.pelnetec.talnenia.entity.store.ProductDetailEntity as Book
import kotlinx.coroutines.withContext

internal class OrderPaymentCoroutine(
    private val host: UserScope,
    private val loadingDialog: LoadingDialog,
    private val requestId: Long,
    private val activity: ProductActiveActivity,
    private val viewModel: OnceReporter?,
    private val currencyCode: String,
    private val bookIds: List<Long>,
    private val onComplete: () -> Unit,
    private val userId: Long,
    private val firstTagId: ArrayList<Book>,
) {
    suspend fun run() {
        try {
            host.ensureCurrent()
            loadingDialog.show()

            val productDetail2 = withContext(host) {
                activity.orderPaymentHelper.quote(bookIds, emptyList(), listOf(userId))
            }

            if (requestId != activity.quoteSequence || !host.isCurrent()) {
                return
            }

            viewModel?.report(if (productDetail2 != null) ResultKind.SUCCESS else ResultKind.EMPTY) {
                ActionDispatcher2(11).invoke(this)
            }
            if (productDetail2 == null) return

            activity.totalPriceTextView.text = FormatUtils.formatPrice(productDetail2.actualAmount, currencyCode)
        } catch (localException: CancellationException) {
            throw localException
        } catch (error: Exception) {
            if (requestId != activity.quoteSequence || !host.isCurrent()) {
                return
            }
            viewModel?.report(ResultKind.FAILURE, error.message)
            activity.orderPaymentHelper.handlePaymentError(
                error = error,
                bookIds = bookIds,
                null,
                host = host,
                onSuccess = DispatchLambda(activity, firstTagId, userId, host, 4),
            )
            // onComplete runs only on this failure path, after the error handler has been invoked;
            // a successful quote does not call it.
            onComplete()
        } finally {
            loadingDialog.dismiss()
            if (requestId == activity.quoteSequence) {
                activity.canQuote = true
                activity.quoteJob = null
            }
        }
    }
}

/*
 * Shows the host's loading dialog, loads a product detail with ItemLoader and routes the outcome.
 * Every exit path closes the dialog, including cancellation, which is rethrown. When the scope is
 * still current, a non-null detail goes to the selection handler, and null goes to the owner's
 * missing-product handling. On other exceptions, non-API errors are reported, a failure status is
 * sent to the reporter if there is one, and the owner dismisses with a RetryAction that carries
 * the product and the lists.
 */
package app.alipay

import app.analytics.EventTracker
import app.analytics.PaymentEvents
import app.api.ApiErrorChecker
import app.api.ApiErrorResponse
import app.tts4.ErrorReporter2 as AppLogger
import app.loading.ItemLoader
import app.network.ErrorMessages
import entity.store.serializers.ProductDetail
import entity.store.serializers.ProductInfo
import app.purchase.PurchaseContext
import app.reporting.LoggerCallback
import app.retry.RetryAction
import app.tracking.EventStatus
import app.vault.UserScope
import com.pelnetec.talnenia.ui.reader.readium.ProductSelectionHandler
import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope as a0_2

class DialogLoadFlow(
    private val owner: AppDatabaseHolder,
    private val scope: UserScope,
    private val reporter: EventTracker?,
    private val dialogHost: ProductSelectionHandler,
    private val items: ArrayList<*>,
    private val purchaseContext: PurchaseContext,
    private val primary: List<*>,
    private val secondary: List<*>,
    private val product: ProductInfo,
    private val tailItems: List<*>,
    private val extras: List<*>,
) : suspend (a0_2) -> Unit {
    override suspend fun invoke(coroutineScope: a0_2) {
        val dialog = owner.dialog
        // The dialog is shown before the try, so each branch below dismisses it itself.
        dialog.show()
        try {
            val loaded = com.bumptech.glide.e_2.k0(
                scope, ItemLoader(items, primary, secondary, null, 10)
            ) as ProductDetail?
            dialog.dismiss()
            // With a stale scope, nothing is logged or delivered.
            if (!scope.isCurrent()) return
            PaymentEvents.logger.logResult(reporter, loaded)
            if (loaded != null) {
                dialogHost.invoke(loaded)
            } else {
                // Here loaded is always null, and that null is passed on.
                owner.handleMissingProduct(loaded, items, purchaseContext, null, scope)
            }
        } catch (c: CancellationException) {
            dialog.dismiss()
            throw c
        } catch (t: Exception) {
            dialog.dismiss()
            // The two API error types are left out of error reporting.
            if (t !is ApiErrorChecker && t !is ApiErrorResponse && t !is CancellationException) {
                AppLogger.reportError(t)
            }
            if (!scope.isCurrent()) return
            val logger = PaymentEvents.logger
            // The failure status is sent only when a reporter was given, with its text from
            // ErrorMessages.describe.
            if (t !is CancellationException && reporter != null) {
                reporter.complete(EventStatus.FAILURE, ErrorMessages.describe(t), LoggerCallback(10, logger))
            }
            // This runs only while the scope is current. The RetryAction receives the same owner,
            // handler and scope so it can rebuild this flow's inputs.
            owner.dismissAll(
                t,
                items,
                purchaseContext,
                scope,
                RetryAction(owner, product, tailItems, extras, purchaseContext, dialogHost, scope)
            )
        }
    }
}

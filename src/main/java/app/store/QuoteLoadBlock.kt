package app.store

import app.analytics.OnceReporter
import app.core2.ObjectHolder
import app.diagnostics2.ResultKind
import app.dialog.LoadingDialog
import app.dispatchers.AppDispatchers
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.store.PaymentAmountEntity
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import ui.toast.ToastUtils

/**
 * The order screen's quote for the request held by [token] (a PaymentRequest in an ObjectHolder).
 * It shows [loadingDialog] while the backend computes the amount, and installs the outcome on the
 * screen's CheckoutStateHolder only while [token] is still the current request; a superseded quote
 * is dropped. [generation] is the linked purchase's quote generation (null without one), and [span]
 * is finished with the outcome.
 */
class QuoteLoadBlock(
    private val loadingDialog: LoadingDialog,
    private val token: ObjectHolder,
    private val activity: OrderConfirmActivity,
    private val generation: Int?,
    private val span: OnceReporter?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val request = token.value as PaymentRequest
        val holder = activity.checkoutState
        withContext(AppDispatchers.main) { loadingDialog.show() }
        val amount: PaymentAmountEntity? = try {
            SdkInitializer.core().api.getPayAmountEntity(
                request.productIds,
                request.couponIds,
                request.activityIds,
                request.trialCalType,
                false
            )
        } catch (e: CancellationException) {
            withContext(NonCancellable + AppDispatchers.main) { loadingDialog.dismiss() }
            throw e
        } catch (e: Exception) {
            null
        }
        withContext(AppDispatchers.main) {
            loadingDialog.dismiss()
            if (!holder.isCurrent(token)) {
                return@withContext
            }
            if (amount == null) {
                holder.state = LoadState.FAILED
                span?.report(ResultKind.FAILURE)
                ToastUtils.showShortToast(R.string.data_exception_prompt)
            } else if (amount.accountedProducts.isNullOrEmpty()) {
                holder.state = LoadState.EMPTY
                span?.report(ResultKind.EMPTY)
            } else {
                holder.result = QuoteResult(amount)
                holder.state = LoadState.READY
                // A linked purchase takes the quote only for the generation it asked for.
                val linked = activity.linkedPurchaseContext
                if (linked != null && generation != null) {
                    val userId = SdkInitializer.requireSdk().account.session.currentUserId()
                    linked.applyProducts(generation, userId, amount)
                }
                activity.applyQuoteResult(request, amount)
                span?.report(ResultKind.SUCCESS)
            }
            activity.refreshBuyButton()
        }
    }
}

package app.alipay

import android.content.Context
import android.util.Log
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.store.ProductDetailEntity
import ui.toast.ToastUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The trial reader's buy step for [product]: [productIds] are quoted for the signed-in user and
 * the order confirm screen opens with that quote from [context], where the payment method is picked
 * and the order is paid (as on the store screens, through [OrderPaymentManager]). Nothing opens
 * when [userId] is no longer the signed-in user or the quote fails. [onResult] runs once the
 * hand-off is over, whatever its outcome, with the quote or null.
 */
suspend fun showPurchaseDialog(
    context: Context,
    product: ProductDetailEntity,
    userId: String?,
    productIds: List<Long>,
    listening: Boolean,
    onResult: (Any?) -> Unit,
) {
    val owner = SdkInitializer.core().account.currentOwner()
    var quoted: Any? = null
    try {
        if (owner.userId == userId && owner.isCurrent()) {
            val ids = productIds.ifEmpty { listOf(product.productId) }
            val manager = OrderPaymentManager(owner)
            val amount = manager.quote(ids, emptyList(), emptyList())
            if (amount != null && owner.isCurrent()) {
                withContext(Dispatchers.Main) { manager.openOrderConfirm(amount, owner, context) }
                quoted = amount
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w("TrialPurchase", "quote failed for $productIds (listening=$listening)", e)
        withContext(Dispatchers.Main) { ToastUtils.showShortToast(R.string.data_exception_prompt) }
    } finally {
        onResult(quoted)
    }
}

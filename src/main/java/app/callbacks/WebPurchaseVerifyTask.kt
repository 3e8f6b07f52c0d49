package app.callbacks

import android.app.Activity
import android.content.Intent
import app.alipay.OrderPaymentManager
import app.alipay.PurchaseSnapshot
import app.dispatchers.AppDispatchers
import app.state.StateRecord
import app.store.OrderTarget
import app.store.PendingWebPurchaseStore
import app.store.PurchaseStatusPoller
import app.store.PurchaseTarget
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import com.pelnetec.talnenia.ui.user.cart.CartBuySuccessActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import ui.toast.ToastUtils
import v9.Logger2

/**
 * Verifies a web purchase of the order screen (kind 26, the only one built): asks the backend,
 * through [PurchaseStatusPoller], whether the product was bought or the order paid. Only that
 * answer marks the purchase done: then the pending record is dropped, the session closed and the
 * success screen shown. Otherwise the screen stays, and its retry button verifies again.
 */
class WebPurchaseVerifyTask(
    private val session: StateRecord,
    private val activity: OrderConfirmActivity,
    private val target: PurchaseTarget,
    private val previous: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (kind != 26) throw IllegalArgumentException("WebPurchaseVerifyTask kind $kind")
        val snapshot = session.value as PurchaseSnapshot
        val api = SdkInitializer.core().api
        val poller = PurchaseStatusPoller(
            checkBookStatus = { productId ->
                withContext(AppDispatchers.io) { api.getBookDetailInfo(productId)?.purchased }
            },
            checkOrderStatus = { orderId ->
                withContext(AppDispatchers.io) { api.getPaymentStatus(orderId.toString())?.status }
            },
        )
        // Each check stops (as cancelled) once the owner or the ticket is no longer current, or
        // the session was replaced.
        val paid = poller.pollUntilPurchased(target) {
            snapshot.ensureCurrent()
            if (!session.isCurrent(target)) throw java.util.concurrent.CancellationException("web purchase session replaced")
        }
        if (!paid) {
            Logger2.warn("OrderConfirm", "[ORDER_CONFIRM] web purchase not paid yet target=" + target.javaClass.simpleName)
            ToastUtils.show(R.string.pay_error)
            return
        }
        val recordId = session.extra as String?
        if (recordId != null) {
            (activity.webPurchaseRepository.value as PendingWebPurchaseStore).prefs.edit().remove(recordId).apply()
        }
        session.closed = true
        OrderPaymentManager.notifyPaid((target as? OrderTarget)?.orderId?.toString().orEmpty(), snapshot)
        activity.startActivity(Intent(activity, CartBuySuccessActivity::class.java))
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}

// Stand-in for the outside payment providers that take the money for an order: Alipay, WeChat Pay,
// PayPal/Braintree, Google Pay (Google Wallet) and Stripe card payments. Their SDKs and services
// can't be had in this build, so no payment is ever taken here: every hand-off answers "not
// completed" and Google Pay is never available. Whether an order is paid is only ever decided by
// the app's backend (OrderPaymentManager polls the order's payment status).
package app.alipay

import android.app.Activity
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.store.PaymentAmountEntity
import ui.toast.ToastUtils

object PaymentProviders {

    /**
     * Hands order [orderId] to the provider for [payType] (a PayType value). No provider can be
     * reached here, so the payment never completes: the answer is always FAILURE.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend fun pay(activity: Activity, payType: String, orderId: String, amount: PaymentAmountEntity): PaymentOutcome =
        PaymentOutcome.FAILURE
}

/** Google Pay on this device: the Wallet service can't be had, so it is never available. */
class GooglePayClient(private val activity: Activity) {

    val isAvailable: Boolean
        get() = false

    /** There is no Wallet to set up: the user is told that wallet payment is not available. */
    fun requestSetup() {
        if (!activity.isFinishing) {
            ToastUtils.showShortToast(R.string.google_pay_not_available)
        }
    }
}

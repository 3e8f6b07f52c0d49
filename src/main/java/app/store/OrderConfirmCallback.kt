package app.store

import android.view.View
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import app.tts4.SdkInitializer
import entity.ConfigItem
import ui.toast.ToastUtils
import com.ralterix.lib.widget.dialog.LoadingDialog

/**
 * Callbacks of the order confirm screen. Kinds 0, 3 and 4 form a chain of
 * pay-method lookups, each one toggling a layout and asking for the next.
 */
class OrderConfirmCallback(
    private val activity: OrderConfirmActivity,
    private val kind: Int
) : Function1<Any?, Any> {

    /**
     * The result type depends on kind: kinds 0 to 4 return Unit, and every other kind returns a
     * Boolean ownership check.
     */
    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                val item = p1 as ConfigItem?
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // A null item or a null value makes equals false, so the layout is hidden.
                    // Only an exact, case-sensitive "0" shows it.
                    if ((item?.value).equals("0", ignoreCase = false)) {
                        activity.getCreditCardLayout().visibility = View.VISIBLE
                    } else {
                        activity.getCreditCardLayout().visibility = View.GONE
                    }
                    // The order is card, then Alipay, then PayPal.
                    SdkInitializer.requireSdk().appConfig.fetchConfig(
                        OrderConfirmCallback(activity, 3),
                        "paymethod_alipay_disable"
                    )
                }
                return Unit
            }

            1 -> {
                val it = p1 as String
                // The new order id (OrderPaymentManager.checkout): a retry then pays this order.
                // toLong throws NumberFormatException on non-numeric text.
                activity.orderId = it.toLong()
                return Unit
            }

            2 -> {
                LoadingDialog.dismissDialog()
                ToastUtils.showShort(R.string.wechat_pay_guide_link_failure)
                return Unit
            }

            3 -> {
                val item = p1 as ConfigItem?
                if ((item?.value).equals("0", ignoreCase = false)) {
                    activity.getAlipayLayout().visibility = View.VISIBLE
                } else {
                    activity.getAlipayLayout().visibility = View.GONE
                }
                SdkInitializer.requireSdk().appConfig.fetchConfig(
                    OrderConfirmCallback(activity, 4),
                    "paymethod_paypal_disable"
                )
                return Unit
            }

            4 -> {
                val item = p1 as ConfigItem?
                if ((item?.value).equals("0", ignoreCase = false)) {
                    activity.getPaypalLayout().visibility = View.VISIBLE
                } else {
                    activity.getPaypalLayout().visibility = View.GONE
                }
                activity.updatePayTypeSelection(activity.payType)
                return Unit
            }

            else -> {
                val it = p1 as String
                // Only the active checkout owner on a live screen handles the result
                return activity.checkoutOwner.isCurrent() &&
                    it == activity.checkoutOwner.userId &&
                    !activity.isFinishing &&
                    !activity.isDestroyed
            }
        }
    }
}

package librarypanels

import app.store.OrderConfirmPopup
import com.pelnetec.talnenia.R
import ui.toast.ToastUtils

/**
 * A button of the WeChat guide popup. Action 0 records the web purchase and, once it is recorded,
 * opens the guide in the browser and closes the popup (a record that cannot be written shows the
 * guide failure message and opens nothing); any other action only closes the popup.
 */
class DetailPanelAction(private val popup: OrderConfirmPopup, private val action: Int) : () -> Unit {

    override fun invoke() {
        when (action) {
            0 -> {
                if (popup.orderDetails()) {
                    popup.paymentOptions()
                    popup.dismiss()
                } else {
                    ToastUtils.show(R.string.wechat_pay_guide_link_failure)
                }
            }
            else -> popup.dismiss()
        }
    }
}

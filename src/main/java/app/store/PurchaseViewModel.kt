package app.store

import androidx.lifecycle.ViewModel
import app.alipay.PurchaseSnapshot
import app.lambda.PaymentOrderTracker

/**
 * 支付ViewModel，用于存储订单请求
 */
class PurchaseViewModel : ViewModel() {

    var purchaseRequest: PaymentOrderTracker? = null

    fun startPurchase(buyTarget: PurchaseTarget?, purchase: PurchaseSnapshot, coupon: String?, logSource: Boolean){
        // A tracker is created only for a current snapshot; otherwise any earlier request is kept
        // unchanged.
        if(purchase.isCurrent()){
            purchaseRequest = PaymentOrderTracker(buyTarget, purchase, coupon, logSource)
        }
    }

}

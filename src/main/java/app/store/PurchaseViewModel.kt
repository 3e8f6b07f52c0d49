package app.store

import androidx.lifecycle.ViewModel
import app.alipay.PurchaseSnapshot
import app.state.StateRecord

/**
 * 支付ViewModel，用于存储订单请求
 */
class PurchaseViewModel : ViewModel() {

    /** The live web purchase: key = target, value = snapshot, extra = the pending record id. */
    var purchaseRequest: StateRecord? = null

    fun startPurchase(buyTarget: PurchaseTarget?, purchase: PurchaseSnapshot, coupon: String?, logSource: Boolean){
        // A tracker is created only for a current snapshot; otherwise any earlier request is kept
        // unchanged.
        if(purchase.isCurrent){
            purchaseRequest = StateRecord(buyTarget, purchase, coupon, logSource)
        }
    }

}

/*
 * Used as a Boolean function. With no purchase snapshot it returns true at once. Otherwise it
 * returns whatever activity.persistWebPurchase answers for a ProductTarget built from productId.
 */
package app.store

import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import app.alipay.PurchaseSnapshot

class OrderSnapshotHandler(
    private val snapshot: PurchaseSnapshot?,
    private val activity: OrderConfirmActivity,
    private val productId: Long
) : Function0<Boolean> {

    override fun invoke(): Boolean {
        val launchToken = snapshot ?: return true
        return activity.persistWebPurchase(ProductTarget(productId), launchToken)
    }
}

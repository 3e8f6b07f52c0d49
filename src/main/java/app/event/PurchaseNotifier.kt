/*
 * Posts the snapshot as a PurchaseEvent on the default EventBus, but only when type is 1 or 6 and
 * the snapshot is current. compareAndSet lets just one call post, even across threads, and an
 * ineligible call returns before touching the flag.
 */
package app.event

import app.alipay.PurchaseSnapshot
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.atomic.AtomicBoolean

class PurchaseNotifier(val type: Int, val orderId: String, val purchase: PurchaseSnapshot) {
    val notified = AtomicBoolean(false)

    fun notifyPurchase() {
        if (!isEligible()) return
        if (notified.compareAndSet(false, true)) {
            EventBus.getDefault().post(PurchaseEvent(purchase))
        }
    }

    fun isEligible(): Boolean {
        val eligibleType = type == 1 || type == 6
        return eligibleType && purchase.isCurrent
    }
}

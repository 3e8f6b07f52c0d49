package app.store

import androidx.lifecycle.ViewModelProvider
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity

/**
 * Lazy initializers of the checkout screen: [kind] 1 gives the screen's PurchaseViewModel,
 * 2 the store of pending web purchases.
 */
class OrderConfirmProvider(private val activity: OrderConfirmActivity, private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        1 -> ViewModelProvider(activity)[PurchaseViewModel::class.java]
        2 -> PendingWebPurchaseStore(activity)
        else -> throw IllegalStateException("OrderConfirmProvider kind $kind")
    }
}

/*
 * Shows an order confirmation bottom sheet over OrderConfirmActivity, with a 20f corner radius set
 * at construction. Its Compose body comes from DispatchLambda under selector 14, given this popup.
 * The purchase state, the order details and payment options callbacks, and the confirm action are
 * held as public properties.
 */
package app.store

import android.view.View
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.ui4.BaseBottomSheetDialog
import com.pelnetec.talnenia.ui.reader.readium.DispatchLambda
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity

class OrderConfirmPopup(
    activity: OrderConfirmActivity,
    val purchaseState: Links,
    val orderDetails: () -> Boolean,
    val paymentOptions: () -> Unit,
    val confirmAction: OrderConfirmAction,
) : BaseBottomSheetDialog(activity) {

    init {
        cornerRadiusDp = 20f
    }

    public override fun createContent(): View =
        ComposeView(context).apply {
            // Composition is disposed when the view tree's lifecycle is destroyed, not when the
            // view detaches.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // The popup body is rendered by the shared dispatch lambda.
            val content = DispatchLambda(14, this@OrderConfirmPopup)
            setContent { content(currentComposer, 0) }
        }
}

package app.tts4

import android.util.Log
import app.alipay.OrderPaymentManager
import app.util9.PurchaseAnalyticsContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tts2.TtsActiveSessionSnapshot

/**
 * The global player's buy step for a trial book: the product is quoted on the app's backend for
 * the signed-in user and the order confirm screen opens from the overlay's screen, where the order
 * is paid (the same hand-off as the trial reader's, through [OrderPaymentManager]). Nothing opens
 * when the signed-in user changed, the screen is gone or the backend quoted nothing.
 */
internal object TrialPurchase {
    suspend fun start(
        productId: Long,
        account: AccountSession,
        overlay: GlobalTtsOverlay,
        snapshot: TtsActiveSessionSnapshot,
        context: PurchaseAnalyticsContext,
    ) {
        val owner = SdkInitializer.core().account.currentOwner()
        if (owner.userId.isEmpty() || owner.userId != account.currentUserId()) return
        val manager = OrderPaymentManager(owner)
        val amount = manager.quote(listOf(productId), emptyList(), emptyList())
        if (amount == null || !owner.isCurrent()) {
            Log.w("TrialPurchase", "no quote for ${context.productId} (book=${snapshot.resourceId}, source=${context.purchaseSource})")
            return
        }
        withContext(Dispatchers.Main) {
            val screen = overlay.host
            if (!screen.isFinishing && !screen.isDestroyed) manager.openOrderConfirm(amount, owner, screen)
        }
    }
}

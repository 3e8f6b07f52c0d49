package app.store

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import analytics.Analytics
import app.alipay.PurchaseSnapshot
import app.tts4.ErrorReporter2
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

/**
 * The WeChat guide's "continue in the browser" action: logs the event, then opens the guide's
 * browser page (the prefetched URL when the prefetch yields one) outside the app. The purchase
 * itself is recorded by the popup's other action; only the backend's order status marks it paid.
 */
class GuideCheckoutTask(
    private val bookId: Long,
    private val activity: OrderConfirmActivity,
    private val prefetch: Deferred<String?>?,
    private val guide: Links,
    private val snapshot: PurchaseSnapshot?,
) : () -> Unit {

    override fun invoke() {
        // The event is logged before the launch, so it is recorded even if the coroutine fails.
        Analytics.logEvent("payment_wechat_guide_browser", "book_id", bookId.toString())
        activity.lifecycleScope.launch(ErrorReporter2.errorCollector) {
            val url = prefetch?.await() ?: guide.browserUrl
            // A snapshot whose owner or ticket is no longer current opens nothing.
            if (snapshot != null && !snapshot.isCurrent) return@launch
            if (activity.isFinishing || activity.isDestroyed) return@launch
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
            )
        }
    }
}

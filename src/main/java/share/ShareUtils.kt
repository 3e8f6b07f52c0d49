package share

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import analytics.Analytics
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.util9.ShareUrlValidator
import app.analytics.ShareCode
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import entity.store.serializers.ProductType
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import ui.toast.ToastUtils

/**
 * The share button of a store screen's title bar. A tap logs [event], asks the backend for the
 * product's share links and shares the "system" channel's link (an https link only) through the
 * system share sheet. Nothing is shared while the product type is unknown.
 */
object ShareUtils {

    fun bindShareButton(
        titleLayout: CommTopTitleLayout,
        activity: ComponentActivity,
        productType: () -> Any?,
        productId: Long,
        event: String,
    ) {
        val button = titleLayout.rightImageView
        button.visibility = android.view.View.VISIBLE
        button.setOnClickListener {
            Analytics.logEvent(event, "product_id", productId.toString())
            val type = productType() as ProductType? ?: return@setOnClickListener
            activity.lifecycleScope.launch(ErrorReporter2.errorCollector) {
                // ShareUrlValidator fetches the links and refuses (IllegalArgumentException) a
                // missing or non-https "system" link: then nothing is shared.
                val url = try {
                    ShareUrlValidator(type, Ref.ObjectRef<ShareCode>(), SdkInitializer.core().api::getShareLinks, productId)
                        .urlForChannel("system")
                } catch (e: IllegalArgumentException) {
                    return@launch
                } catch (e: Exception) {
                    ToastUtils.showErrorToast(e)
                    return@launch
                }
                if (url == null || activity.isFinishing) return@launch
                val send = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, url)
                activity.startActivity(Intent.createChooser(send, null))
            }
        }
    }
}

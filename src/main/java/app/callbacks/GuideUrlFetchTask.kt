package app.callbacks

import app.guide.WechatGuides
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import kotlinx.coroutines.CoroutineScope
import ui.toast.ToastUtils

/**
 * The WeChat guide tap of [activity] when no page URL is cached for [bookId]: fetches the URL and
 * shows the guide. Without a URL the user is told the data could not be loaded.
 */
class GuideUrlFetchTask(
    private val activity: OrderConfirmActivity,
    private val bookId: Long,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val url = activity.fetchGuideUrl(bookId)
        if (activity.isFinishing || activity.isDestroyed) return
        val guide = WechatGuides.create(url, bookId, activity.getPurchaseSource())
        if (guide == null) {
            ToastUtils.show(R.string.data_exception_prompt)
            return
        }
        activity.showWechatGuide(bookId, guide)
    }
}

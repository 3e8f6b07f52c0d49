/*
 * Acts as the WebView client for FAQ articles, notification pages and the notification dialog: it
 * decides which links the WebView may load itself and re-applies the app theme once a page
 * finishes. The mode and target are set together by the internal constructors, and onPageFinished
 * casts target to the host type that mode names. shouldOpenUrl returns true to cancel the
 * WebView's own load and false to let it proceed. Main-frame content links go first to
 * PublicContentLinks; all other URLs are sorted by UrlPolicy.classify.
 */
package app.feedback

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.integrity.LinkType
import app.integrity.UrlPolicy
import app.tts4.BaseActivity
import app.tts4.TtsConfig
import app.util9.WebThemeUtil
import app.utils.AppUtils
import app.utils.openInBrowser
import com.pelnetec.talnenia.ui.user.feedback.FaqArticleDetailActivity
import com.pelnetec.talnenia.ui.user.notification.NotificationDetailActivity
import app.dialog.NotificationDialog

class FaqWebViewClient : WebViewClient {

    private val context: Context
    /**
     * Starts at DEFAULT_MODE, which has the same value as MODE_ACTIVITY, so a client built only
     * from a Context takes the article-activity branch in onPageFinished.
     */
    private var mode = DEFAULT_MODE
    /**
     * Holds the host whose webView is themed; its runtime type must match mode, because
     * onPageFinished casts it without checking.
     */
    private var target: Any? = null

    internal constructor(activity: BaseActivity, mode: Int) : this(activity) {
        this.mode = mode
        this.target = activity
    }

    internal constructor(dialog: NotificationDialog, context: Context?) : this(context!!) {
        this.mode = MODE_DIALOG
        this.target = dialog
    }

    constructor(context: Context) : super() {
        this.context = context
    }

    /**
     * Only main-frame requests may open anything outside the WebView; sub-frame external links are
     * cancelled silently. For example, an external main-frame URL opens the browser and returns
     * true, while an INTERNAL URL returns false so the WebView loads it.
     */
    fun shouldOpenUrl(url: String?, isMainFrame: Boolean): Boolean {
        val ctx = context
        if (isMainFrame && url != null && com.bumptech.glide.PublicContentLinks.isContentLink(url)) {
            // The result of open is returned directly, so it alone decides whether the WebView
            // still loads this URL.
            return com.bumptech.glide.PublicContentLinks.open(ctx, url, "webview")
        }
        return when (UrlPolicy.classify(url)) {
            LinkType.INTERNAL -> false
            LinkType.EXTERNAL -> {
                if (isMainFrame) openInBrowser(ctx, url)
                true
            }
            LinkType.BLOCKED -> true
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Every branch calls super first and then themes the host's WebView, passing dark mode as
        // the inverse of the light-theme setting; MODE_DIALOG and any unknown mode fall through to
        // the dialog cast.
        when (this.mode) {
            MODE_ACTIVITY -> {
                super.onPageFinished(view, url)
                WebThemeUtil.applyThemeToWebView(
                    (this.target as FaqArticleDetailActivity).webView,
                    !TtsConfig.isLightTheme()
                )
            }

            MODE_NETWORK_ACTIVITY -> {
                super.onPageFinished(view, url)
                WebThemeUtil.applyThemeToWebView(
                    (this.target as NotificationDetailActivity).webView,
                    !TtsConfig.isLightTheme()
                )
            }

            else -> {
                super.onPageFinished(view, url)
                WebThemeUtil.applyThemeToWebView(
                    (this.target as NotificationDialog).webView,
                    !TtsConfig.isLightTheme()
                )
            }
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean = if (request == null) true else shouldOpenUrl(
        request.url.toString(), request.isForMainFrame
    )

    @Suppress("deprecation")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
        shouldOpenUrl(url, true)

    companion object {
        const val DEFAULT_MODE = 0
        private const val MODE_ACTIVITY = 0
        private const val MODE_NETWORK_ACTIVITY = 1
        private const val MODE_DIALOG = 2
    }
}

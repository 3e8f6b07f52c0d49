/*
 * Shows one notification's HTML content in a WebView and lets the user share that content as text.
 * onCreate sets up the WebView and the share button, reads the notification id and type from the
 * intent extras, and then launches loadNotificationDetail in lifecycleScope. When that fetch
 * returns a detail, it is stored in `notification`, which onClick reads to build the share intent;
 * until then, share only shows a toast. The companion detailHolder is a static slot shared by all
 * instances and is cleared when an instance is destroyed.
 */
package com.pelnetec.talnenia.ui.user.notification

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.tts4.TtsConfig
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import app.compat.AndroidUtils
import com.pelnetec.talnenia.entity.notification.NotificationDetailEntity as NotificationDetail
import app.model2.PromoType
import app.feedback.FaqWebViewClient
import app.holder3.ValueHolder
import kotlinx.coroutines.launch
import app.util9.WebThemeUtil
import ui.toast.ToastUtils
import app.holder.WebViewUtils

class NotificationDetailActivity : BaseActivity(), View.OnClickListener {
    lateinit var shareImageView: ImageView
    lateinit var webView: WebView
    /**
     * Stays null until loadNotificationDetail gets a non-null detail, so onClick must null-check
     * it before sharing.
     */
    var notification: NotificationDetail? = null
    var notificationId: Long = 0
    var notificationType: Int = PromoType.PLATFORM.getType()

    val webViewClient = FaqWebViewClient(this, 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here skips setContentView, so the lateinit views are never assigned and
        // nothing later may touch them on this path.
        if (redirectIfRestricted()) return

        setContentView(R.layout.activity_notification_message_detail_layout)

        val topTitleLayout =
            findViewById<CommTopTitleLayout>(R.id.notification_message_detail_top_title_layout)
        shareImageView =
            findViewById<ImageView>(R.id.notification_message_detail_share_ImageView)
        webView = findViewById<WebView>(R.id.notification_message_detail_data_WebView)

        val webViewMode = FaqWebViewClient.DEFAULT_MODE
        // Must run after webView is assigned, because initWebView reads webView.settings.
        initWebView()
        webView.setWebViewClient(this.webViewClient)

        shareImageView.setOnClickListener(this)
        shareImageView.setVisibility(View.VISIBLE)

        // A missing extra yields 0, which is still passed to the fetch as the id.
        notificationId =
            intent.getLongExtra("NotificationId", 0)
        notificationType = intent.getIntExtra(
            "NotificationType",
            PromoType.PLATFORM.getType()
        )

        // Launched only after both extras are read, because loadNotificationDetail uses these
        // fields; ErrorReporter2.errorCollector is added to the coroutine context.
        lifecycleScope.launch(ErrorReporter2.errorCollector) { loadNotificationDetail() }
    }

    override fun onClick(v: View?) {
        // The share image is the only view given this listener in onCreate.
        if (v == shareImageView) {
            val detail = notification
            if (detail != null) {
                val textIntent = Intent(Intent.ACTION_SEND)
                textIntent.setType("text/html")
                // The stored HTML content itself is sent as the text, not a link to it.
                textIntent.putExtra(Intent.EXTRA_TEXT, detail.content)
                textIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    AndroidUtils.getAppString(R.string.select_share_app)
                )
                textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val chooser =
                    Intent.createChooser(
                        textIntent,
                        AndroidUtils.getAppString(R.string.select_share_app)
                    )
                startActivity(chooser)
            } else {
                ToastUtils.showShortText("未获取到消息详情内容")
            }
        }
    }

    /**
     * Fetches the notification named by the extras and shows its HTML content; a missing detail
     * leaves the page empty and share keeps telling the user nothing was loaded.
     */
    private suspend fun loadNotificationDetail() {
        // A null result returns early, so `notification` stays null and the page stays blank.
        val detail = SdkInitializer.requireSdk().api.getNotificationDetail(notificationId, notificationType) ?: return
        notification = detail
        // The HTML is loaded as a UTF-8 string with no base URL.
        webView.loadDataWithBaseURL(null, detail.content, "text/html", "UTF-8", null)
    }

    private fun initWebView() {
        WebViewUtils.hardenWebView(webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.useWideViewPort = true
        // This later call replaces the setSupportZoom(true) above, so zoom support ends up off.
        webView.settings.setSupportZoom(false)
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView.settings.loadWithOverviewMode = true
        // Dark mode is turned on exactly when the app theme is not light.
        WebThemeUtil.applyWebViewDarkMode(webView, !TtsConfig.isLightTheme())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because this field is static, clearing it here affects every instance, not just this
        // one.
        detailHolder = null
    }

    companion object {
        /**
         * Exposed to Java as a plain static field with no getter or setter.
         */
        @JvmField
        var detailHolder: ValueHolder? = null
    }
}

/*
 * Displays one help article in a WebView, looked up by the feedbackId extra, with the
 * faqArticleTitle extra as its title. onCreate binds the views, hides the WebView, applies dark
 * mode from the theme and configures the WebView, then calls loadArticle. Without a valid id it
 * calls onBackPressed instead. loadArticle fetches the article in lifecycleScope and shows either
 * the HTML or the no-network text, and that text view also carries a FaqClickListener built with
 * the same id.
 */
package com.pelnetec.talnenia.ui.user.feedback

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2 as CoroutineErrorHandlers
import app.tts4.TtsConfig
import com.pelnetec.talnenia.R
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import app.feedback.FaqClickListener
import app.feedback.FaqWebViewClient
import kotlinx.coroutines.launch
import app.util9.WebThemeUtil
import app.core2.CommWebChromeClient
import app.holder.WebViewUtils

class FaqArticleDetailActivity : BaseActivity() {
    private lateinit var titleLayout: CommTopTitleLayout
    lateinit var webView: WebView
    lateinit var noNetworkTextView: TextView
    /**
     * This is built during field initialization with this activity, before onCreate has run.
     */
    private val webChromeClient: CommWebChromeClient = CommWebChromeClient(this, 1)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) {
            return
        }
        setContentView(R.layout.activity_faq_article_detail_layout)
        titleLayout = findViewById(R.id.faq_detail_title_layout)
        webView = findViewById(R.id.faq_detail_WebView)
        noNetworkTextView = findViewById(R.id.faq_detail_no_network_TextView)

        // The WebView stays hidden until loadArticle receives an article, so nothing blank is
        // shown during the fetch or after a failure.
        webView.visibility = View.GONE

        // 设置 webview 字体颜色
        WebThemeUtil.applyWebViewDarkMode(webView, !TtsConfig.isLightTheme())

        // -1 is the default for a missing extra and is the value tested below to leave the screen.
        val feedbackId = intent.getLongExtra("feedbackId", -1)
        val title = intent.getStringExtra("faqArticleTitle")
        if (title != null) {
            titleLayout.setTitle(title)
        }

        WebViewUtils.hardenWebView(webView)
        webView.webViewClient = FaqWebViewClient(this, 0)
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.useWideViewPort = true
        // This later call overrides setSupportZoom(true) above, so zoom support ends up disabled
        // while the built-in zoom controls setting stays true.
        webView.settings.setSupportZoom(false)
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView.settings.loadWithOverviewMode = true

        webView.webChromeClient = webChromeClient

        if (feedbackId != -1L) {
            noNetworkTextView.setOnClickListener(FaqClickListener(this, feedbackId))

            loadArticle(feedbackId)

        } else {
            // Leaving happens only after the views and WebView are already set up.
            onBackPressed()
        }
    }

    /**
     * The error text is hidden before each attempt. It becomes visible again if the request
     * throws, through the handler passed to launch, or if the article comes back null.
     */
    fun loadArticle(articleId: Long) {
        noNetworkTextView.visibility = View.GONE
        lifecycleScope.launch(CoroutineErrorHandlers.create {
            noNetworkTextView.visibility = View.VISIBLE
        }) {
            val article = SdkInitializer.requireSdk().feedbackApi.helpArticle(articleId)
            if (article == null) {
                noNetworkTextView.visibility = View.VISIBLE
                return@launch
            }
            noNetworkTextView.visibility = View.GONE
            webView.visibility = View.VISIBLE
            // The article content is loaded as a UTF-8 HTML string with a null base URL and a null
            // history URL.
            webView.loadDataWithBaseURL(null, article.content, "text/html", "UTF-8", null)
        }
    }

    companion object {
        private const val DEFAULT_INT = 0
    }
}

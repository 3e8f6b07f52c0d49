/*
 * Hosts a general-purpose WebView whose URL, title, title-bar visibility and SSO nonce come from
 * intent extras. Loading goes through loadUrlIfAllowed, which loads only hosts that UrlPolicy
 * accepts and otherwise shows an empty layout instead. The title bar's right icon and the empty
 * layout pass their clicks to WebViewClickListener with indices 0 and 1.
 */
package com.pelnetec.talnenia.ui

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import app.tts4.BaseActivity
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.CommWebViewClient
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import app.core2.CommWebChromeClient
import app.core2.WebViewClickListener
import app.integrity.UrlPolicy
import v9.Logger2
import app.login.PendingRequests

//通用WebView
class CommWebViewActivity : BaseActivity() {

    lateinit var topTitleLayout: CommTopTitleLayout
    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar
    lateinit var emptyLayout: GroupImageTextLayout
    /**
     * Read from the intent and passed to PendingRequests.cancel when the activity finishes; it
     * stays null if the extra is absent.
     */
    var ssoCapabilityNonce: String? = null
    var url: String = ""
    var titleName: String = ""
    val commWebViewClient = CommWebViewClient(2, this)
    val commWebChromeClient = CommWebChromeClient(this, 0)

    /**
     * A rejected URL hides the WebView and shows the empty layout; an accepted URL only triggers
     * loadUrl.
     */
    fun loadUrlIfAllowed(urlToLoad: String) {
        if (!UrlPolicy.isTrustedHost(urlToLoad)) {
            Logger2.w("Blocked disallowed WebView navigation")
            emptyLayout.visibility = View.VISIBLE
            webView.visibility = View.GONE
            return
        }

        webView.loadUrl(urlToLoad)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_comm_webview_layout)

        topTitleLayout = findViewById(R.id.comm_web_top_title_Layout)
        webView = findViewById(R.id.comm_web_WebView)
        progressBar = findViewById(R.id.comm_web_loading_ProgressBar)
        emptyLayout = findViewById(R.id.comm_web_empty_Layout)

        webView.webViewClient = commWebViewClient
        webView.webChromeClient = commWebChromeClient
        // Missing extras fall back to empty strings, so an absent url still goes through the
        // policy check.
        url = intent.getStringExtra("url") ?: ""
        titleName = intent.getStringExtra("titleName") ?: ""
        ssoCapabilityNonce = intent.getStringExtra("com.pelnetec.talnenia.extra.SSO_CAPABILITY_NONCE")

        if (titleName.isNotEmpty()) {
            topTitleLayout.setTitle(titleName)
        }
        // The title bar is shown unless the caller passes showTitle as false.
        val showTitle = intent.getBooleanExtra("showTitle", true)
        topTitleLayout.visibility = if (showTitle) View.VISIBLE else View.GONE

        topTitleLayout.rightImageView.apply {
            setImageResource(R.drawable.ic_open_in_browser)
            visibility = View.VISIBLE
            setOnClickListener(WebViewClickListener(this@CommWebViewActivity, 0))
        }

        loadUrlIfAllowed(url)

        emptyLayout.setOnClickListener(WebViewClickListener(this@CommWebViewActivity, 1))
    }

    override fun onDestroy() {

        // Only a real finish cancels the pending request; a destroy for recreation keeps it.
        if (isFinishing) {
            PendingRequests.cancel(ssoCapabilityNonce, true)
        }

        super.onDestroy()
    }

    companion object {
        @JvmField
        val defaultFlag = 0
    }
}

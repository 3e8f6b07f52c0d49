package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.feedback.FaqWebViewClient
import com.pelnetec.talnenia.ui.CommWebViewActivity

/**
 * The page client of [CommWebViewActivity] (kind 2, the only kind built). Links are decided as on
 * the help pages ([FaqWebViewClient.shouldOpenUrl]); a failed main page shows
 * the activity's empty layout (tapping it reloads through loadUrlIfAllowed).
 */
class CommWebViewClient(val kind: Int, val activity: CommWebViewActivity) : WebViewClient() {

    // The link decision is the help pages' (FaqWebViewClient): public content links open their
    // screen, trusted pages load in place, other web links open in the browser, blocked ones drop.
    private val links = FaqWebViewClient(activity)

    private fun shouldOpenUrl(url: String?, isMainFrame: Boolean): Boolean = links.shouldOpenUrl(url, isMainFrame)

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        if (request == null) true else shouldOpenUrl(request.url.toString(), request.isForMainFrame)

    @Suppress("deprecation")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = shouldOpenUrl(url, true)

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        activity.emptyLayout.visibility = View.GONE
        activity.webView.visibility = View.VISIBLE
        activity.progressBar.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        activity.progressBar.visibility = View.GONE
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Only the page itself failing replaces it; a failed image or script leaves it shown.
        if (request?.isForMainFrame == true) {
            activity.progressBar.visibility = View.GONE
            activity.webView.visibility = View.GONE
            activity.emptyLayout.visibility = View.VISIBLE
        }
    }
}

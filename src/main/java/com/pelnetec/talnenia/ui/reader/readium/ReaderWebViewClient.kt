package com.pelnetec.talnenia.ui.reader.readium

import android.app.Activity
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.integrity.LinkType
import app.integrity.UrlPolicy
import app.utils.openInBrowser

/**
 * The page client of the reader's own web views. Kind 1 is [TableViewerActivity] (the only kind
 * built): the page is a static table, so it never navigates away; a tapped web link opens in the
 * browser and every other link is dropped.
 */
class ReaderWebViewClient(val kind: Int, val activity: Activity) : WebViewClient() {

    private fun shouldOpenUrl(url: String?, isMainFrame: Boolean): Boolean =
        when (kind) {
            1 -> {
                if (isMainFrame && UrlPolicy.classify(url) == LinkType.EXTERNAL) openInBrowser(activity, url)
                true
            }
            else -> throw IllegalArgumentException("unknown ReaderWebViewClient kind $kind")
        }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        if (request == null) true else shouldOpenUrl(request.url.toString(), request.isForMainFrame)

    @Suppress("deprecation")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = shouldOpenUrl(url, true)
}

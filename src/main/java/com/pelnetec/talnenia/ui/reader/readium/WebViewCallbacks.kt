/*
 * Wraps one WebView as a callback chosen by variant: run a script and ignore its result, post a
 * function to the view's queue, test identity with another view, or evaluate page visibility and
 * pass the JSON result, "true" or "false", to a continuation.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.WebView

class WebViewCallbacks(
    private val webView: WebView,
    private val variant: Int,
) : (Any?) -> Any {
    override fun invoke(arg: Any?): Any = when (variant) {
        0 -> {
            webView.evaluateJavascript(arg as String, null)
            Unit
        }
        1 -> {
            val callback = arg as () -> Any?
            webView.post { callback() }
            Unit
        }
        2 -> (arg as WebView) === webView
        else -> {
            val resume = arg as (Any?) -> Any?
            webView.evaluateJavascript("document.visibilityState === 'visible'") { resume(it) }
            Unit
        }
    }
}

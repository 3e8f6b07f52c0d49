/*
 * Writes one touch's raw and CSS coordinates, a WebView identity hash and an outcome into an event
 * map.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.WebView

class TouchEventLogger(
    private val rawX: Float,
    private val rawY: Float,
    private val cssPoint: Point2?,
    private val webView: WebView?,
) : (MutableMap<String, Any?>) -> Unit {

    override fun invoke(map: MutableMap<String, Any?>) {
        map["n_raw_x"] = rawX
        map["n_raw_y"] = rawY
        map["n_css_x"] = cssPoint?.x
        map["n_css_y"] = cssPoint?.y
        map["n_wv_id"] = if (webView != null) System.identityHashCode(webView) else null
        // A missing WebView is checked first, so it decides the outcome when both values are null.
        map["e_outcome"] = when {
            webView == null -> "webview_missing"
            cssPoint == null -> "conversion_missing"
            else -> "submitted"
        }
    }
}

/*
 * Writes the page index, the render and expected scales, the WebView's own current scale and both
 * canvas and view dimensions into the caller's map under fixed keys, overwriting any earlier
 * values.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.WebView
import app.reader5.PageCanvasProfile
import pagecanvas.PageScale

/**
 * Adds the WebView's scale and size values to a diagnostic event.
 */
class WebViewScaleEvent(
    val webView: WebView,
    val pageIndex: Int,
    val renderScale: Double,
    val scaleInfo: PageScale,
    val canvasSize: PageCanvasProfile,
) : (MutableMap<String, Any>) -> Unit {
    override fun invoke(d: MutableMap<String, Any>) {
        // The identity hash tells WebView instances apart within one process. It is neither unique
        // nor stable across runs.
        d["n_wv_id"] = System.identityHashCode(webView)
        d["n_page_index"] = pageIndex
        d["n_render_scale"] = renderScale
        d["n_expected_scale"] = scaleInfo.expectedScale
        d["n_native_scale"] = webView.scale
        d["n_canvas_w"] = canvasSize.width
        d["n_canvas_h"] = canvasSize.height
        d["n_wv_w"] = webView.width
        d["n_wv_h"] = webView.height
    }
}

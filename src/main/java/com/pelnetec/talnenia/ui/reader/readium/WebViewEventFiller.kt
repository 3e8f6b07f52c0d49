/*
 * Copies one WebView's geometry into an event map: the page index, iframe and item origins,
 * surface scale and on-screen locations given at construction, plus the view's scale, size and
 * scroll read at the moment invoke runs.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.view.View
import android.webkit.WebView
import app.reader5.FixedPoint

class WebViewEventFiller(
    val webView: View,
    val pageIndex: Int,
    val iframeOrigin: FixedPoint,
    val surfaceScale: Double,
    val itemOrigin: FixedPoint,
    val containerLocation: IntArray,
    val targetLocation: IntArray,
) : (MutableMap<String, Any?>) -> Unit {

    @Suppress("DEPRECATION")
    override fun invoke(map: MutableMap<String, Any?>) {
        // identityHashCode tags events from the same WebView instance without holding a reference
        // to it.
        map["n_wv_id"] = System.identityHashCode(webView)
        map["n_page_index"] = pageIndex
        map["n_iframe_x"] = iframeOrigin.x
        map["n_iframe_y"] = iframeOrigin.y
        // webView is declared as View, so anything other than a WebView throws ClassCastException
        // here.
        val view = webView as WebView
        map["n_native_scale"] = view.scale
        map["n_surface_scale"] = surfaceScale
        map["n_wv_w"] = view.width
        map["n_wv_h"] = view.height
        map["n_scroll_x"] = view.scrollX
        map["n_scroll_y"] = view.scrollY
        map["n_item_x"] = itemOrigin.x
        map["n_item_y"] = itemOrigin.y
        // Both location arrays must hold at least two ints, with x at index 0 and y at index 1.
        map["n_container_x"] = containerLocation[0]
        map["n_container_y"] = containerLocation[1]
        map["n_target_x"] = targetLocation[0]
        map["n_target_y"] = targetLocation[1]
    }
}

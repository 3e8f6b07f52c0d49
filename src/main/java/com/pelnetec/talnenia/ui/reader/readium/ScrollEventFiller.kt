/*
 * Copies one scroll command's overlay, CSS and command points, together with the WebView's current
 * scrollY and height and the visible CSS range, into an event map when the filler is invoked as a
 * function.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.WebView

/**
 * 滚动调试事件字段：命令坐标与现场滚动值对照。
 */
class ScrollEventFiller(
    val sequence: Int,
    val endpoint: String,
    val overlayPoint: Point2,
    val cssPoint: Point2,
    val commandPoint: Point2,
    val webView: WebView,
    val visibleRange: Viewport,
    val isManual: Boolean,
) : (MutableMap<String, Any?>) -> Unit {

    override fun invoke(map: MutableMap<String, Any?>) {
        // Key prefixes follow the value type: n_ for numbers, e_ for the endpoint string, b_ for
        // the boolean.
        map["n_sequence"] = sequence
        map["e_endpoint"] = endpoint
        map["n_overlay_x"] = overlayPoint.x
        map["n_overlay_y"] = overlayPoint.y
        map["n_css_x"] = cssPoint.x
        map["n_css_y"] = cssPoint.y
        map["n_command_x"] = commandPoint.x
        map["n_command_y"] = commandPoint.y
        // scrollY and height are read when invoke runs, not when the filler is built like the
        // other fields.
        map["n_scroll_y"] = webView.scrollY
        map["n_viewport_h"] = webView.height
        map["n_visible_css_top"] = visibleRange.top
        map["n_visible_css_bottom"] = visibleRange.bottom
        // b_auto_scroll is the inverse of isManual.
        map["b_auto_scroll"] = !isManual
    }
}

/*
 * Fills a diagnostic field map with a snapshot of how one fixed-layout page is rendered. It
 * records the WebView's size and native scale, the page's render scale and header height, the
 * viewport scale and pan, and the pending touch offset. Anchor fields are added only when a
 * scroll-zoom commit is supplied.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.WebView
import app.reader5.ViewportState

private class RenderEventBuilder(
    private val eventPhase: String,
    private val pageIndex: Int,
    private val webView: WebView,
    private val pageState: FixedPageHost,
    private val zoomState: ViewportState,
    private val anchorInfo: ScrollZoomCommit?
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(fields: MutableMap<String, Any?>) {
        fields["e_phase"] = eventPhase
        fields["n_page_index"] = pageIndex
        // Identity hash distinguishes WebView instances in logs without relying on equals.
        fields["n_wv_id"] = System.identityHashCode(webView)
        fields["n_web_w"] = webView.width
        fields["n_web_h"] = webView.height
        fields["n_render_scale"] = pageState.zoomScales[pageIndex]
        fields["n_native_scale"] = webView.scale
        fields["n_scale"] = zoomState.scale
        // A page with no entry is reported with height 0.
        fields["n_header_h"] = pageState.pageIndexByRef[pageIndex] ?: 0
        fields["n_pan_x"] = zoomState.panX
        fields["n_touch_x"] = pageState.pendingOffset.first
        fields["n_touch_y"] = pageState.pendingOffset.second
        anchorInfo?.let {
            // A commit without an anchor reports index -1 and offset 0.
            fields["n_anchor_index"] = it.anchor?.itemIndex ?: -1
            fields["n_anchor_offset"] = it.anchor?.scrollOffsetPx ?: 0
            fields["b_layout_changed"] = it.layoutChanged
        }
    }
}

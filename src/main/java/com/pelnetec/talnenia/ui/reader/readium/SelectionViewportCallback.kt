/*
 * Runs when a WebView reports a completed visual state and, if the reader is still open, records
 * how the page fits into the view. The page is located through its href in the host's spine, and
 * the zoom scale and page size are looked up for it. A fit-and-center profile is computed from
 * these and sent to Diagnostics. The callback runs in every case and receives false only when the
 * host is closed.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.WebView
import app.diagnostics2.DiagnosticContext
import diagnostics.Diagnostics
import app.reader5.PageCanvasProfile

class SelectionViewportCallback(
    private val view: WebView,
    private val owner: FixedPageHost,
    private val callback: (Boolean) -> Unit,
) : WebView.VisualStateCallback() {
    override fun onComplete(l: Long) {
        val ok = !owner.isClosed.get()
        if (ok) {
            owner.hrefOf(view)?.let { href ->
                val index = owner.spine.indexOfFirst { item -> item.link.href.toString() == href }
                owner.zoomScales[index]?.let { zoom ->
                    val slice = owner.locatorResolver(href) ?: return@let
                    val pageWidth = slice.width
                    val pageHeight = slice.height
                    val viewWidth = view.width.toDouble()
                    val viewHeight = view.height.toDouble()
                    // Fit the page into the view and center it
                    val profile = if (pageWidth.isFinite() && pageHeight.isFinite() && pageWidth > 0.0 && pageHeight > 0.0 &&
                        viewWidth.isFinite() && viewHeight.isFinite() && viewWidth > 0.0 && viewHeight > 0.0
                    ) {
                        // The smaller ratio keeps the whole page visible. For example, a 600x800
                        // page in a 1200x1200 view gives a scale of min(2, 1.5) = 1.5, a 900x1200
                        // result and offsets of 150 and 0.
                        val scale = minOf(viewWidth / pageWidth, viewHeight / pageHeight)
                        val scaledWidth = pageWidth * scale
                        val scaledHeight = pageHeight * scale
                        PageCanvasProfile(
                            scale,
                            (viewWidth - scaledWidth) / 2.0,
                            (viewHeight - scaledHeight) / 2.0,
                            scaledWidth,
                            scaledHeight,
                        )
                    } else {
                        null
                    }
                    // The profile is null when any size is zero, negative, infinite or NaN, and
                    // then nothing is recorded.
                    profile?.let {
                        Diagnostics.record(
                            "reader.selection.viewport",
                            DiagnosticContext(readerMode = owner.viewMode.toString(), renderer = "fixed_render"),
                            WebViewScaleEvent(
                                view = view,
                                pageIndex = index,
                                zoom = zoom,
                                profile = profile,
                                slice = slice,
                            ),
                        )
                    }
                }
            }
        }
        // The callback gets true whenever the host is open, even if no lookup succeeded.
        callback(ok)
    }
}

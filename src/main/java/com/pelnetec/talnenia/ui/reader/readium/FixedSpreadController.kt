/*
 * Connects a fixed-layout page host to navigation and zoom state. goToSpread logs the page, points
 * the host's href and the navigation delegate's target at that page and notifies the page-change
 * listener. It then calls updateZoomState, which writes the navigator's zoom, or one rebuilt from
 * the page's web view, into the host's viewportFlow. isRtl and maxZoom are read from session
 * settings, view size and the memory budget, and trackSpreadZoom only writes diagnostics.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import app.reader5.FixedPoint
import app.reader5.ViewportState
import kotlin.math.abs
import kotlin.math.sqrt
import app.text.TapListener
import app.model.serial.ReadingProgression

class FixedSpreadController(
    val reader: FixedPageHost,
    val vs: TapListener,
    val decorationChecker: ReaderLinkRouter,
    val decorationTapHandler: DecorationTapHandler2,
) {
    val isRtl: Boolean
        get() {
            // Only the RTL progression counts; every other progression reads as false.
            return reader.readiumSession.settings.state.value.progression == ReadingProgression.RTL
        }

    val maxZoom: Double
        get() {
            // Between 2x and 3x zoom, scaled by the memory budget for the current view size.
            val viewW = reader.navigator?.width?.toDouble() ?: 0.0
            val viewH = reader.navigator?.height?.toDouble() ?: 0.0
            val maxMem = reader.maxMemory
            // A null navigator makes both sizes 0.0. The `abs` checks reject infinite sizes, and
            // NaN fails every comparison, so all these cases take the 3.0 fallback.
            return if (maxMem > 0L &&
                abs(viewW) <= Double.MAX_VALUE && abs(viewH) <= Double.MAX_VALUE &&
                viewW > 0.0 && viewH > 0.0
            ) {
                // The square root is clamped: a root of 1.4 becomes 2.0, and a root of 5.0 becomes
                // 3.0.
                sqrt(maxMem * 0.08333333333333333 / 14.0 / (viewW * viewH)).coerceIn(2.0, 3.0)
            } else {
                3.0
            }
        }

    fun goToSpread(page: ReadiumPageView) {
        LoggerHolder.log(
            "reader.fixed.spread",
            DiagnosticContext(readerMode = "PAGED", openType = "fixed_spread"),
        ) { "fixed:fixedPageChanged page=${page.index} href=${page.resourceHref}" }
        reader.locatorHref = page.resourceHref
        // Any selection index is cleared on every page change.
        reader.selectedIndex = null
        val delegate = reader.readiumSession.navigationDelegate
        val index = page.index
        // The delegate target is set first, then the listener receives a locator for the same
        // page, and zoom is synced last.
        delegate.target.value = reader.buildPageSpec(index)
        reader.pageChangeListener?.invoke(reader.buildPageSpec(index).toLocator())

        updateZoomState(page)
    }

    fun trackSpreadZoom(
        reason: String?,
        zoom: Long,
        point: FixedPoint,
    ) {
        // Nothing is logged when there is no navigator.
        val view = reader.navigator ?: return
        val ctx =
            DiagnosticContext(
                operationId = "${reader.tag}:$zoom",
                bookId = reader.bookId,
                readerMode = "PAGED",
                openType = "spread_zoom",
                zoomGeneration = zoom,
            )
        // One log line is written per displayed page. All lines share a context whose operationId
        // joins the host tag and the zoom generation.
        for (pageView in view.getDisplayedPages()) {
            LoggerHolder.log("reader.fixed.spread", ctx) {
                "fixed:spreadZoom reason=$reason anchor=$point page=${pageView.resourceHref} viewport=(${view.width}x${view.height}) scrollX=${pageView.webView.scrollX} scrollY=${pageView.webView.scrollY}"
            }
        }
    }

    /**
     * Syncs the current zoom/pan from the navigator to viewportFlow.
     */
    fun updateZoomState(page: ReadiumPageView) {
        // The navigator's zoomState takes precedence. Without a navigator, the state is rebuilt
        // from the page's zoom scale and its negated scroll offsets, so a page scrolled 100px
        // right gives x = -100.0.
        val h = page.webView
        val vfs = reader.viewportFlow
        val navigator = reader.navigator
        val current = navigator?.zoomState ?: ViewportState(page.computeZoomScale(), -h.scrollX.toDouble(), -h.scrollY.toDouble())
        vfs.value = current
    }
}

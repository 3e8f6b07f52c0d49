/*
 * Computes a SentenceScrollGeometry for a locator's text in the pager, or returns null as soon as
 * any piece is missing. A piece is missing when the href is outside the reading order, there is no
 * matching layout item, page or scroll state, a text range cannot be converted, or no web view is
 * found. Both text ranges are measured in the page's web view and scaled by the reader's scale,
 * then returned with the page's scroll position, viewport height and neighbor flags.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.text.toTextRange
import app.webpage.PageView
import kotlinx.coroutines.CoroutineScope
import kotlin.math.roundToInt

internal class PageLocatorResolver(
    private val locator: i00.y_2,
    private val reader: ReaderController,
) : suspend (CoroutineScope) -> SentenceScrollGeometry? {
    override suspend fun invoke(scope: CoroutineScope): SentenceScrollGeometry? {
        val pager = reader.pager
        val order = reader.hrefs
        val href = locator.a.toString()
        val text = locator.e
        val readingOrderIndex = order
            .indexOf(href)
            .takeIf { it >= 0 }
            ?: return null
        val layoutInfo = pager.listState.k()
        val item = layoutInfo
            .a
            .firstOrNull { it.a == readingOrderIndex }
            ?: return null
        val page = pager.pages.getOrNull(readingOrderIndex) ?: return null
        val pageScroll = page.scrollState.value ?: return null
        // The same locator text is converted twice, once with false and once with true, and both
        // conversions must succeed.
        val pagedRange = text.toTextRange(false) ?: return null
        val scrollRange = text.toTextRange(true) ?: return null
        val targetView = reader.findWebView(page.resourceHref) ?: return null
        val pageView = PageView(targetView)
        val firstTop = pageView.measureTop(
            range = pagedRange,
            pageAxis = androidx.compose.foundation.gestures.Orientation.Vertical,
        ) ?: return null
        val targetTop = pageView.measureTop(
            range = scrollRange,
            pageAxis = androidx.compose.foundation.gestures.Orientation.Vertical,
        ) ?: return null
        // Example: a measured top of 120.4 at scale 2.0 gives 240.8, which rounds to 241.
        val scale = reader.scale.toDouble()
        // The last two values say whether a resource comes before and after this one: index 0 of
        // five hrefs gives false and true.
        return SentenceScrollGeometry(
            href,
            (firstTop * scale).roundToInt(),
            (targetTop * scale).roundToInt(),
            pageScroll.view.scrollY,
            pageScroll.view.maxScrollY,
            // The lower 32 bits of the packed viewport size hold the height.
            (layoutInfo.g() and 0xffffffffL).toInt(),
            item.k - layoutInfo.f,
            readingOrderIndex > 0,
            readingOrderIndex < order.size - 1,
        )
    }
}

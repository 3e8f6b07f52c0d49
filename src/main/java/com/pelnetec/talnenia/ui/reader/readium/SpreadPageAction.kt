/*
 * Repairs the scroll offset of the page at index through ReaderSupport, then refreshes pageSource.
 * Mode 0 does only that. Other modes skip pages with no content yet and, when several pages are
 * visible, scroll the host by the page's positive overflow before refreshing.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.config.m1_2
import l0.x_2
import app.coroutine.PublicationSource
import androidx.compose.ui.unit.LayoutDirection as n_2

internal class SpreadPageAction(
    val pageSource: PublicationSource,
    val index: Int,
    val renderConfig: m1_2,
    val layoutDirection: n_2,
    val callback: (Any?) -> Any?,
    val mode: Int,
) : () -> Unit {
    override fun invoke() {
        if (mode == 0) {
            val activeHost = pageSource.pages[index]
            ReaderSupport.repairScrollOffset(activeHost, renderConfig, layoutDirection, callback)
            pageSource.refresh()
            return
        }
        // Returning here means a page whose content is still null gets neither a repair nor a
        // refresh.
        if (pageSource.pages[index].contentState.value == null) return

        ReaderSupport.repairScrollOffset(
            pageSource.pages[index],
            renderConfig,
            layoutDirection,
            callback,
        )
        val host = pageSource.host
        val currentHost = host.host as x_2
        // Equal first and last entries mean a single visible page, and then no scroll happens.
        val firstVisiblePage = currentHost.k().a.first()
        val lastVisiblePage = currentHost.k().a.last()
        // With several pages visible, scroll only when this page is the first visible one in LTR
        // and the last visible one in RTL.
        if (firstVisiblePage != lastVisiblePage &&
            (firstVisiblePage.a == index || host.layoutDirection != n_2.Ltr) &&
            (lastVisiblePage.a == index || host.layoutDirection != n_2.Rtl)
        ) {
            val source = host.state[index].progressionSource().value!!
            val overflowHeight = source.overflowSize(host.orientation)
            // Only a positive overflow scrolls; zero or a negative value leaves the position as it
            // is.
            if (overflowHeight > 0) {
                host.scrollBy(overflowHeight)
            }
        }
        pageSource.refresh()
    }
}

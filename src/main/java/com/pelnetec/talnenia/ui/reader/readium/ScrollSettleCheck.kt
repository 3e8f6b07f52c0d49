/*
 * Scrolls the WebView toward targetX across the spans for at most two seconds; a timeout or null
 * result becomes false.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.coroutine.PublicationSource
import kotlinx.coroutines.withTimeoutOrNull

private class ScrollSettleCheck(
    private val owner: PublicationSource,
    private val pageSource: androidx.compose.foundation.gestures.Orientation,
) : suspend (Float, List<ScrollSpanItem>) -> Boolean {
    override suspend fun invoke(targetX: Float, spans: List<ScrollSpanItem>): Boolean {
        return withTimeoutOrNull(2_000L, ScrollWebViewByDelta(owner, targetX, pageSource, spans, null)) ?: false
    }
}

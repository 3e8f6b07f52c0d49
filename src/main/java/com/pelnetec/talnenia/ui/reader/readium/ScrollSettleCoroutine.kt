/*
 * Suspends until a snapshot-backed scroll check reports true, either without limit or within a
 * time limit.
 */
package com.pelnetec.talnenia.ui.reader.readium

import androidx.compose.runtime.snapshotFlow
import androidx.compose.foundation.gestures.Orientation
import app.coroutine.PublicationSource
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Waits until scrolling stops.
 */
class ScrollSettleCoroutine(
    private val host: PublicationSource,
    private val scrollState: Orientation,
) {
    suspend fun settle(offset: Float): Boolean {
        // The flow is read until the check first reports true, so this only ever returns true.
        snapshotFlow(ScrollTargetProbe(host, offset, scrollState, 0)).first { it == true }
        return true
    }

    // Gives up after two seconds.
    suspend fun settleAfterDelay(offset: Float) = withTimeoutOrNull(2000L) {
        // On timeout withTimeoutOrNull yields null, and null == true makes the result false.
        settle(offset)
    } == true
}

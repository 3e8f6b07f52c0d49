/*
 * Fetches one fixed-layout page for the given index and id through the host, limited by an 8,000
 * ms timeout.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.callbacks.SuspendTask
import pagefetch.PageFetchAction

class TimedFetchCoroutine(
    val host: FixedPageHost,
    val itemIndex: Int,
    val itemId: String,
) {

    suspend operator fun invoke(): Any? {
        val target = FixedPageRenderTarget(itemIndex, itemId)
        val fetchBlock = PageFetchAction(2, host)
        return host.runWithTimeout(target, 8_000L, fetchBlock, SuspendTask(host, null, 23), EmptyUnitCallback.instance)
    }
}

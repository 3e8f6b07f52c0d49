/*
 * Loads a page while a watchdog job launched next to it may publish an interim state through the
 * holder's pending state, then settles that state into a ready or failed event on the collector.
 * The holder's pending state is shared by the watchdog path and the end-of-load path, and every
 * path out of loadPage sets it to null. loadReaderPage attaches the page's view, restores the
 * reading position, and clears the activity's pending-load fields only while its token is still
 * current.
 */
package app.callbacks2

import app.config.ConfigSource
import app.coroutines.CoroutineDelays
import kotlinx.coroutines.CoroutineScope
import app.flow.PageLoadEvent
import app.flow.PageLoadFailed
import app.flow.PageLoadReady
import app.flow.PageLoadState
import app.flow.StateCollector
import com.pelnetec.talnenia.ui.reader.readium.ReadiumHost
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.TextAnchor
import direction.Locator

internal suspend fun CoroutineScope.loadPage(source: ConfigSource, target: StateCollector, holder: WidgetVersionEntity, pageId: Long) {
    val delayJob = CoroutineDelays.launch(this, block = ReaderWatchdog(holder, pageId, target))
    val loaded = source.awaitResult()
    // The delayed job already finished, so only the end event is left to emit
    if (!delayJob.isActive) {
        holder.pendingState?.let { state ->
            val event: PageLoadEvent = if (loaded) PageLoadReady(state) else PageLoadFailed(state)
            target.emit(event)
        }
        holder.pendingState = null
        return
    }
    // Cancels the delayed job and waits for it to end, so its state is not emitted ahead of the events below.
    delayJob.cancel()
    CoroutineDelays.join(delayJob)
    // The watchdog was stopped before it emitted, so a failed load emits nothing at all.
    if (!loaded) {
        holder.pendingState = null
        return
    }
    // A successful load that beat the watchdog still emits a state followed by its ready event, so
    // collectors always see the pair in that order.
    val pageState = PageLoadState(pageId)
    target.emit(pageState)
    target.emit(PageLoadReady(pageState))
    holder.pendingState = null
}

internal suspend fun ReadiumReaderActivity.loadReaderPage(host: ReadiumHost, target: Locator, holder: TextAnchor, pageId: Long) {
    try {
        val view = host.getContentView() ?: fallbackView
        val loaded = attachWebView(view)
        if (!loaded) return
        // A different host means another page took over while attaching, so navigation and anchor
        // restore are skipped.
        if (currentHost !== host) return
        navigateToReady()
        restoreAnchor(target, holder)
    } finally {
        // The reset runs on every exit, including early returns and exceptions, but only while no
        // newer load has replaced loadToken, so a stale load never clears a newer one's fields.
        if (pageId == loadToken) {
            loading = false
            pendingLocator = null
            pendingHolder = null
            clearPendingLoad()
        }
    }
}

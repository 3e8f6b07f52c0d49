/*
 * Extension functions for ScrollReaderNavigator's suspend work: finding the current chapter's
 * WebView, and collecting snapshot flows built from NavigatorSnapshotSource with selectors 0 and
 * 1. The last function emits a delayed scroll probe.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.WebView
import androidx.compose.runtime.snapshotFlow
import app.drm.migration.DispatchingCollector
import kotlinx.coroutines.delay
import store.ChapterCombiner
import store.ReaderCollector

// 当前章节处于列表可见项中且能找到其 WebView 时才处理，否则返回 null
internal suspend fun ScrollReaderNavigator.scrollToCurrentHref(): Any? {
    var href = currentLocator.value.a
    var index = publicationHrefs.indexOf(href.toString())
    var visible_indexes = listHost.listState.k().a
    if (visible_indexes.any { it.a == index }) {
        var webView: WebView? = findWebView(href)
        if (webView != null) {
            return tw.d0_2.P(800L, androidx.lifecycle.b_2(webView, null, 11))
        }
    }
    return null
}

internal suspend fun ScrollReaderNavigator.collectDocumentFlow() {
    // Selector 0 feeds the snapshot values to ReaderCollector, and the call suspends for as long
    // as collection runs.
    snapshotFlow(NavigatorSnapshotSource(this, 0)).collect(ReaderCollector(DispatchingCollector(4, this), 1))
}

internal suspend fun ScrollReaderNavigator.collectReaderFlow() {
    ww.r.h(
        ChapterCombiner(3, snapshotFlow(NavigatorSnapshotSource(this, 1))),
        PreDrawSuspendLambda(this, null, 1)
    )
}

internal suspend fun ScrollReaderNavigator.emitAfterDelay() {
    // Waiting 480 ms before reading locatorFlow means the probe gets the locator current after the
    // delay, not the one at call time.
    delay(480L)
    emitScrollProbe(locatorFlow.value)
}

/*
 * Probes the WebView selection by script, then decides from the text and selectionRect whether the
 * selection has gone. selectionToken is checked before any teardown and again before the WebView
 * clear, so a newer check stops the work.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.view.View
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * 选区状态检查:选区文本为空且无选区矩形时收起选区 UI,稍后仍无选区再清除 WebView 选区。
 */
suspend fun ReadiumReaderActivity.selectionState(token: Long) {
    val raw = try {
        // The script returns an empty string when there is no selection, otherwise
        // length|top×10|height×10, for example 7|123|190 for top 12.34 and height 19.0. A thrown
        // error or a non-string result becomes null and counts as blank.
        webBridge?.evaluateScript(
            """
            (function() {
                var s = window.getSelection();
                if (!s || s.rangeCount === 0 || s.isCollapsed) return "";
                var r = s.getRangeAt(0).getBoundingClientRect();
                return s.toString().length + "|" + Math.round(r.top * 10) + "|" + Math.round(r.height * 10);
            })()
        """,
        ) as? String
    } catch (_: Throwable) {
        null
    }
    val selectedText = raw?.let { ReadiumReaderActivity.normalizeSelectionProbe(it) }
    val hasRect = selectionRect != null
    val isBlank = selectedText == null || selectedText.isBlank()
    val shouldClear = !hasRect && isBlank

    if (token != selectionToken || !shouldClear) {
        return
    }

    selectionGestureState.isActive = false
    hideSelectionMenu()
    selectionMenuView?.visibility = View.GONE
    clearSelectionHandles()
    clearSelectionHighlight()
    // Waits for one selectionUiState emission plus 200 ms, then rechecks so a selection made
    // meanwhile is kept.
    selectionUiState.first { true }
    delay(200)
    if (token == selectionToken && selectionRect == null) {
        webBridge?.clearSelection()
    }
}

/*
 * Scrolls the reader vertically by a pixel delta. The outer list takes as much of the delta as
 * lies between the current section's top and the list offset. Only when that share is zero does
 * the section's own view scroll, clamped to its range. awaitVisibleSection suspends until a
 * snapshot-observed section lookup lands in a given list.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.WebView
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.first
import reader.ReaderPagerState
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 按 [scrollDelta] 纵向滚动当前 section：先在列表可移动的余量内滚动列表，
 * 余量为 0 时改为直接滚动 section 内的视图。
 *
 * @param scrollDelta 期望滚动像素；负数向上，正数向下。
 * @return 是否发生了滚动。
 */
internal suspend fun WebView.scrollWebViewByDelta(
    scrollDelta: Float,
    controller: ReaderController,
): Boolean {
    if (!isAttachedToWindow) return false
    // 同时排除 NaN 与无穷大
    if (!(abs(scrollDelta) <= Float.MAX_VALUE)) return false
    // Each lookup, from href to section, pane, progress and probe, returns false on a miss.
    val href = controller.getCurrentHref(this)
    val part = controller.hrefIndex[href] ?: return false
    val pane = controller.dispatcher.positions.getOrNull(part) ?: return false
    val current = pane.currentProgress?.value ?: return false
    val view = current.view
    val probe = controller.dispatcher.controller.probeEvents.list
        .firstOrNull { it.index == part }
        ?: return false
    val offset = probe.top - controller.dispatcher.controller.probeEvents.offset
    // The list scrolls only when the delta heads toward the offset, and it is capped by it: offset
    // 120 and delta 200 give 120, while offset 120 and delta -50 give 0.
    val clampedDelta =
        when {
            offset > 0f && scrollDelta > 0f -> minOf(offset, scrollDelta)
            offset < 0f && scrollDelta < 0f -> maxOf(offset, scrollDelta)
            else -> 0f
        }
    controller.pendingFlow?.cancel(null)
    if (clampedDelta == 0f) {
        val currentScrollY = view.scrollY
        val maxScrollY = view.maxScrollY
        // For example, scrollY 300 and delta -500 round to -200, which clamps to 0.
        val scrollTarget =
            (currentScrollY + scrollDelta).roundToInt().coerceIn(
                0,
                if (maxScrollY < 0) 0 else maxScrollY,
            )
        if (scrollTarget == view.scrollY) return false
        current.scrollTo(scrollTarget, false, Orientation.Vertical)
    } else {
        var consumed = 0f
        controller.dispatcher.controller.scroll(MutatePriority.Default) {
            consumed = scrollBy(clampedDelta)
        }
        if (consumed == 0f) return false
    }
    return true
}

/**
 * 等待 [pagerState] 在 [orientation] 方向上的快照值出现在 [sections] 中，随后返回 true。
 */
internal suspend fun awaitVisibleSection(
    pagerState: ReaderPagerState,
    position: Float,
    orientation: Orientation,
    sections: List<Any?>,
): Boolean {
    // This never returns false; if no match appears, it stays suspended until cancelled.
    snapshotFlow { pagerState.sectionAt(position, orientation) }
        .first { it in sections }
    return true
}

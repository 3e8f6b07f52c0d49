package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.PointF
import android.os.SystemClock
import app.reader5.ReaderViewMode
import app.input.PointTapEvent
import app.text.TapContext
import app.text.TapEvent

/**
 * Role of GestureDispatcher that nothing in the app builds (nothing constructs GestureDispatcher at
 * all); moved out unchanged: mode 0 needs FixedPageView, the fixed-layout page view whose only
 * subclass nothing builds and which needs Readium internals and classes that exist nowhere.
 */
private class GestureDispatcherPending(
    private val target: ReadiumHost,
    private val mode: Int,
) {
    fun onTap(event: TapEvent, viewport: TapContext) {
        when (mode) {
            0 -> {
                val offset = event.offset
                val view = target as FixedPageView
                val density = view.density
                val layoutState = view.layoutState
                // Outside paged mode, taps are ignored until the blocking time has passed.
                if (layoutState.viewMode == ReaderViewMode.PAGED ||
                    SystemClock.uptimeMillis() >= layoutState.tapBlockedUntil
                ) {
                    // Offsets are multiplied by density, so x=10 at density 2.5 becomes 25 px.
                    val tap = PointTapEvent(PointF(offset.x * density, offset.y * density))
                    // any stops at the first listener that returns true, so later listeners never
                    // see a handled tap.
                    view.listeners.any { it.handleEvent(tap) }
                }
            }
        }
    }
}

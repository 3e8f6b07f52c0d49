package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.PointF
import android.os.SystemClock
import app.input.PointTapEvent
import app.reader5.ReaderViewMode
import app.text.TapContext
import app.text.TapEvent
import app.text.TapListener

/**
 * Scales a tap to pixels and passes it to the target's listeners until one of them handles it.
 */
class GestureDispatcher(
    private val target: ReadiumHost,
    private val mode: Int,
) : TapListener {
    override fun onTap(event: TapEvent, viewport: TapContext) {
        // Mode 0 needs target to be a FixedPageView and any other mode a ReaderController; a
        // mismatch throws ClassCastException at the cast.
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
            else -> {
                val offset = event.offset
                val ctrl = target as ReaderController
                val density = ctrl.displayDensity
                val tap = PointTapEvent(PointF(offset.x * density, offset.y * density))
                ctrl.listeners.any { it.handleEvent(tap) }
            }
        }
    }
}

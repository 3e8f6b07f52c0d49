package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.PointF
import app.input.PointTapEvent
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

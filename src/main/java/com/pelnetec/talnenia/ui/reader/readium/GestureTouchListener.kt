package com.pelnetec.talnenia.ui.reader.readium

import android.view.MotionEvent
import android.view.View
import app.scope.ScopeComposite

class GestureTouchListener(
    val gestures: ScopeComposite,
    val mode: Int,
) : View.OnTouchListener {

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return when (mode) {
            // The event is asserted non-null. Mode 0 passes false and every other mode passes
            // true; dispatchScaledTouch's result decides whether the touch is consumed.
            MODE_ORIGINAL -> gestures.dispatchScaledTouch(event!!, false)
            else -> gestures.dispatchScaledTouch(event!!, true)
        }
    }

    companion object {
        const val MODE_ORIGINAL = 0
    }
}

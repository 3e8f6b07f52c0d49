/*
 * Data record of a tap at one point, printed as TapEvent.
 */
package app.gesture

import android.graphics.PointF

data class TapEvent(val point: PointF) {
    override fun toString() = "TapEvent(point=$point)"
}

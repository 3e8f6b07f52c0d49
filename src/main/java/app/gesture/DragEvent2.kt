/*
 * Data record of one drag phase, with its start point and offset.
 */
package app.gesture

import android.graphics.PointF

data class DragEvent2(
    val type: DragPhase,
    val start: PointF,
    val offset: PointF,
) {
    override fun toString() = "DragEvent(type=$type, start=$start, offset=$offset)"
}

package app.navigator

import android.graphics.PointF
import android.graphics.RectF

/**
 * A tap on a [decoration] of [group]: the decoration's [rect] and the tapped [point] in view
 * coordinates, each null when not known.
 */
data class DecorationActivatedEvent(
    val decoration: Decoration,
    val group: String,
    val rect: RectF?,
    val point: PointF?,
)

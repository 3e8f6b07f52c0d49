package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.RectF

/**
 * Hit-testing for the selection handles drawn by SelectionHandleView: the touch box of a handle
 * and the distance from a touch to a handle's knob, in view pixels.
 */
internal object ReaderSupport {
    /** Knob radius in dp, as SelectionHandleView draws it. */
    private const val KNOB_RADIUS_DP = 5f

    /** Half the width of the touch box in dp (a 48dp touch target is 24dp each side of the stem). */
    private const val TOUCH_HALF_WIDTH_DP = 24f

    /**
     * Touch box of a handle: the stem with the knob above it (start) and below it (end), widened
     * to a finger-sized target.
     */
    fun computeCaretBox(rect: SelectionCssRect, density: Float): RectF {
        val centerX = rect.x + rect.width / 2f
        val halfWidth = maxOf(rect.width / 2f, TOUCH_HALF_WIDTH_DP * density)
        val knob = 2f * KNOB_RADIUS_DP * density
        return RectF(centerX - halfWidth, rect.y - knob, centerX + halfWidth, rect.y + rect.height + knob)
    }

    fun containsPoint(box: RectF, point: Point2): Boolean =
        point.x >= box.left && point.x <= box.right && point.y >= box.top && point.y <= box.bottom

    /** Squared distance from the touch point to the centre of the start or end handle's knob. */
    fun squaredDistanceToHandle(input: HitInput, endHandle: Boolean): Float {
        val rect = if (endHandle) input.endHandle else input.startHandle
        val radius = KNOB_RADIUS_DP * input.density
        val centerX = rect.x + rect.width / 2f
        val centerY = if (endHandle) {
            rect.y + rect.height - input.density + radius
        } else {
            rect.y - radius + input.density
        }
        val dx = input.point.x - centerX
        val dy = input.point.y - centerY
        return dx * dx + dy * dy
    }
}

/*
 * Serves as one function object with two jobs chosen by mode. Mode 0 reports whether a touch point
 * falls inside a WebView's on-screen rectangle, using payload as the buffer for its screen
 * position. Any other mode dims a DrawScope in translucent black with a rounded hole cut around
 * the spotlight bounds, then outlines that hole in white.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.WebView
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import app.shelf.SpotlightBounds

class TouchHitOrHighlight(
    val payload: Any?,
    val touchX: Float,
    val touchY: Float,
    val mode: Int,
) : (Any?) -> Any? {
    override operator fun invoke(p1: Any?): Any? = when (mode) {
    0 -> {
        // Hit test: whether the point lies inside the WebView's on-screen bounds.
        val intArray = payload as IntArray
        // Both casts are preconditions: in mode 0, payload must be an IntArray of at least two
        // elements and p1 a WebView, or the call throws.
        val view = p1 as WebView
        // A zero or negative size counts as a miss before any position lookup.
        if (view.width <= 0 || view.height <= 0) {
            false
        } else {
            view.getLocationOnScreen(intArray)
            // Edges are inclusive: a view at screen (0, 100) sized 1080 by 1500 accepts y from 100
            // to 1600.
            touchX >= intArray[0] &&
                touchX <= intArray[0] + view.width &&
                touchY >= intArray[1] &&
                touchY <= intArray[1] + view.height
        }
    }
    else -> {
        // Dimmed overlay; here touchX is the corner radius and touchY the border width.
        val spotlightBounds = payload as SpotlightBounds?
        val drawScope = p1 as DrawScope
        // Missing or empty bounds dim the whole area with no hole or border.
        if (spotlightBounds == null || spotlightBounds.right - spotlightBounds.left <= 0f || spotlightBounds.bottom - spotlightBounds.top <= 0f) {
            drawScope.drawRect(Color.Black.copy(alpha = 0.65f))
        } else {
            val cornerRadius = CornerRadius(touchX, touchX)
            // Even-odd fill cuts the rounded spotlight area out of the full-size overlay.
            val path = Path().apply {
                fillType = PathFillType.EvenOdd
                addRect(Rect(0f, 0f, drawScope.size.width, drawScope.size.height))
                val hole = RoundRect(spotlightBounds.left, spotlightBounds.top, spotlightBounds.right, spotlightBounds.bottom, cornerRadius, cornerRadius, cornerRadius, cornerRadius)
                addRoundRect(hole)
            }
            drawScope.drawPath(path, Color.Black.copy(alpha = 0.65f))
            val color = Color.White.copy(alpha = 0.9f)
            val spotlightSize = Size(spotlightBounds.right - spotlightBounds.left, spotlightBounds.bottom - spotlightBounds.top)
            // Compose centres a stroke on the outline, so half the border width falls inside the
            // hole.
            drawScope.drawRoundRect(
                color = color,
                topLeft = Offset(spotlightBounds.left, spotlightBounds.top),
                size = spotlightSize,
                cornerRadius = cornerRadius,
                style = Stroke(width = touchY),
            )
        }
        // Draw mode returns Unit, while hit mode returns a Boolean.
        Unit
    }
}}

/*
 * Maps one untyped argument to a result through a branch fixed by caseId, so one class serves as
 * many small callbacks. Every branch casts the argument first, so an argument of the wrong type
 * throws ClassCastException.
 */
package app.alipay

import android.content.Context
import android.content.ContextWrapper
import android.widget.ImageView
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import app.entity.ProtectedBookAction
import app.entity.SessionAuthResult
import app.scanner.drawFrameLine

// Small one-argument lambdas; caseId picks the body that invoke() runs.
class LambdaSwitch(val caseId: Int) : Function1<Any?, Any?> {

    // The second argument is not used.
    constructor(caseId: Int, capture: Any?) : this(caseId)

    /**
     * A caseId with no branch of its own, such as 3, falls to the last branch, which cuts the
     * matched text at the first ? and then at the first #: "a/b?x#y" gives "a/b".
     */
    override fun invoke(p: Any?): Any? = when (caseId) {
        0 -> (p as String).trim()
        1 -> (p as String).length > 0
        // Returns groups 1 and 2 as a Pair; a group that took no part in the match makes this
        // throw IllegalStateException.
        8 -> (p as MatchResult).groups.run { (get(1) ?: error("Required value was null.")).value to (get(2) ?: error("Required value was null.")).value }
        // Unwraps one level only; a Context that is not a ContextWrapper gives null.
        9 -> (p as Context).run { (this as? ContextWrapper)?.getBaseContext() }
        10 -> (p as Context).run { (this as? ContextWrapper)?.getBaseContext() }
        15 -> (p as ProtectedBookAction).key
        17 -> (p as ProtectedBookAction).key
        19 -> null
        20 -> 0
        21 -> {
            // Four corner brackets of a frame, each drawn as two lines
            val scope = p as DrawScope
            // Stroke width and bracket arm length are converted from dp with the scope's density.
            val stroke = with(scope) { 3.dp.toPx() }
            val iconSize = with(scope) { 28.dp.toPx() }
            val iconRadius = stroke / 2
            // edge is the width less half the stroke, and it is used for both axes.
            // Example: 200 and stroke 3 give edge 198.5 and inner 170.5.
            val edge = scope.size.width - iconRadius
            // Each long packs an x coordinate's float bits in its upper 32 bits and y's in its
            // lower 32; these two lines form the top-left bracket, from (r, iconSize) up to (r, r)
            // and across to (iconSize, r), with r the half stroke.
            drawFrameLine(
                scope, stroke,
                (iconRadius.toRawBits().toLong() shl 32) or (iconSize.toRawBits().toLong() and 0xffffffffL),
                (iconRadius.toRawBits().toLong() shl 32) or (iconRadius.toRawBits().toLong() and 0xffffffffL)
            )
            drawFrameLine(
                scope, stroke,
                (iconRadius.toRawBits().toLong() shl 32) or (iconRadius.toRawBits().toLong() and 0xffffffffL),
                (iconSize.toRawBits().toLong() shl 32) or (iconRadius.toRawBits().toLong() and 0xffffffffL)
            )
            // inner marks where the far-side arms start; the calls that follow draw the top-right,
            // bottom-left and bottom-right brackets in that order.
            val inner = edge - iconSize
            drawFrameLine(
                scope, stroke,
                (inner.toRawBits().toLong() shl 32) or (iconRadius.toRawBits().toLong() and 0xffffffffL),
                (edge.toRawBits().toLong() shl 32) or (iconRadius.toRawBits().toLong() and 0xffffffffL)
            )
            drawFrameLine(
                scope, stroke,
                (edge.toRawBits().toLong() shl 32) or (iconRadius.toRawBits().toLong() and 0xffffffffL),
                (edge.toRawBits().toLong() shl 32) or (iconSize.toRawBits().toLong() and 0xffffffffL)
            )
            drawFrameLine(
                scope, stroke,
                (iconRadius.toRawBits().toLong() shl 32) or (inner.toRawBits().toLong() and 0xffffffffL),
                (iconRadius.toRawBits().toLong() shl 32) or (edge.toRawBits().toLong() and 0xffffffffL)
            )
            drawFrameLine(
                scope, stroke,
                (iconRadius.toRawBits().toLong() shl 32) or (edge.toRawBits().toLong() and 0xffffffffL),
                (iconSize.toRawBits().toLong() shl 32) or (edge.toRawBits().toLong() and 0xffffffffL)
            )
            drawFrameLine(
                scope, stroke,
                (inner.toRawBits().toLong() shl 32) or (edge.toRawBits().toLong() and 0xffffffffL),
                (edge.toRawBits().toLong() shl 32) or (edge.toRawBits().toLong() and 0xffffffffL)
            )
            drawFrameLine(
                scope, stroke,
                (edge.toRawBits().toLong() shl 32) or (edge.toRawBits().toLong() and 0xffffffffL),
                (edge.toRawBits().toLong() shl 32) or (inner.toRawBits().toLong() and 0xffffffffL)
            )
            Unit
        }

        22 -> ImageView(p as Context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

        else -> (p as MatchResult).value.substringBefore('?').substringBefore('#')
    }
}

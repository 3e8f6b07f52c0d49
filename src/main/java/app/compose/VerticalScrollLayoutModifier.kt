/*
 * Lays out a single child with unbounded height and reports at most the incoming max height.
 * Placement is left to ReaderEventRecorder, which receives this modifier, the placeable and the
 * clamped height.
 */
package app.compose

import collections.EmptyMaps
import app.analytics.ReaderEventRecorder
import input.TextTransform
import kotlin.jvm.functions.Function0
import kotlin.math.min
import layout.LayoutModifier
import layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import unit.Constraints

internal data class VerticalScrollLayoutModifier(
    val scrollerPosition: SliderRange,
    val cursorOffset: Int,
    val transformedText: TextTransform,
    val textLayoutResultProvider: Function0<Any?>
) : LayoutModifier {
    override fun measure(
        measureScope: MeasureScope,
        measurable: Measurable,
        constraints: Long
    ): MeasureResult {
        // Let the child take unbounded height, then clamp to the available height
        val childConstraints = Constraints.copy(0, 0, 0, Int.MAX_VALUE, 7, constraints)
        val placeable = measurable.measure(childConstraints)

        // A child 500 tall under a max height of 300 gives a 300-high layout, while the width
        // passes through unchanged.
        val height = min(placeable.height, Constraints.maxHeight(constraints))
        val width = placeable.width

        return measureScope.layout(
            width,
            height,
            EmptyMaps,
            ReaderEventRecorder(this, placeable, height, 5)
        )
    }
}

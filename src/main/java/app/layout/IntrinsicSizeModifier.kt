/*
 * Wraps an IntrinsicMeasurable so that min and max intrinsic queries return one value, the larger
 * of the wrapped policy's min and max for that axis.
 */
package app.layout

import app.dispatch4.ActionDispatcher
import app.dispatch4.IntrinsicMeasurable
import kotlin.math.max
import s3.Density
import androidx.compose.ui.unit.LayoutDirection

// Reports the larger of the two opposite sides for both of them.
class IntrinsicSizeModifier(
    private val measurePolicy: IntrinsicMeasurable
) : ActionDispatcher {
    /**
     * Goes through this class's own max, so one min query makes two calls on the wrapped policy.
     */
    override fun minIntrinsicWidth(density: Density, layoutDirection: LayoutDirection): Int =
        maxIntrinsicWidth(density, layoutDirection)

    override fun minIntrinsicHeight(density: Density): Int = maxIntrinsicHeight(density)

    /**
     * Wrapped max width 30 and min width 40 give 40 for both min and max width.
     */
    override fun maxIntrinsicWidth(density: Density, layoutDirection: LayoutDirection): Int =
        max(
            measurePolicy.maxIntrinsicWidth(density, layoutDirection),
            measurePolicy.minIntrinsicWidth(density, layoutDirection)
        )

    /**
     * Height queries take no layout direction and follow the same rule as width.
     */
    override fun maxIntrinsicHeight(density: Density): Int =
        max(
            measurePolicy.maxIntrinsicHeight(density),
            measurePolicy.minIntrinsicHeight(density)
        )
}

/*
 * Custom measure policy for a three-slot row: slots 0 and 2 are measured first at their natural
 * height. The height they leave over, set from spacing with a 144dp floor and the parent's
 * maximum, goes to slot 1. The row is as wide as the widest child, and placement is handed to
 * ReadiumEventPayloadFiller together with the measured text height.
 */
package app.store

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.android.gms.internal.measurement.b4_2
import com.pelnetec.talnenia.ui.reader.readium.ReadiumEventPayloadFiller

/**
 * Measures three slots; the middle slot gets the height left between the first and the last,
 * aiming at [spacing] overall and at least 144dp, within the available height.
 */
class WarningRowLayout(
    private val spacing: Float,
) : MultiContentMeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<List<Measurable>>,
        constraints: Constraints,
    ): MeasureResult {

        // Dropping minHeight lets each child be shorter than the parent's minimum instead of being
        // stretched to it.
        val looseConstraints = constraints.copy(minHeight = 0)

        // Slots 0 and 2 must each hold at least one measurable, since first() throws on an empty
        // list. Slot 1 may be empty.
        val infoPlaceable = measurables[0].first().measure(looseConstraints)

        val arrowPlaceable = measurables[2].first().measure(looseConstraints)

        val fixedHeight =
            infoPlaceable.height +
                arrowPlaceable.height

        val desiredHeight = Dp(spacing).roundToPx()
        val minTextHeight = 144.dp.roundToPx()

        // Example at density 1: spacing 400 and fixed height 100 give max(300, 144) = 300 as the
        // first argument. A parent maxHeight of 250 makes the last argument 150.
        val availableTextHeight = b4_2.l(
            maxOf(desiredHeight - fixedHeight, minTextHeight),
            0,
            maxOf(constraints.maxHeight - fixedHeight, 0),
        )

        val textPlaceable =
            measurables[1].firstOrNull()
                ?.measure(looseConstraints.copy(maxHeight = availableTextHeight))

        // An empty middle slot counts as zero height.
        val actualTextHeight = textPlaceable?.height ?: 0

        val layoutWidth = maxOf(
            infoPlaceable.width,
            maxOf(
                arrowPlaceable.width,
                textPlaceable?.width ?: 0,
            ),
        )

        val contentHeight = fixedHeight + actualTextHeight
        val maxHeight = constraints.maxHeight
        // The reported height never exceeds the parent's maximum, even when the fixed slots alone
        // are taller than it.
        val layoutHeight = if (contentHeight > maxHeight) maxHeight else contentHeight

        return layout(
            layoutWidth,
            layoutHeight,
            emptyMap(),
            ReadiumEventPayloadFiller(
                actualTextHeight,
                3,
                infoPlaceable,
                textPlaceable,
                arrowPlaceable,
            ),
        )
    }
}

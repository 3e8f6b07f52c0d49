/*
 * Measures a text node either by reusing the paragraph from the last cached layout or by building
 * a new one. It then stores and reports the result and returns a layout with first and last
 * baseline alignment lines. measure reads the cached layout from layoutState and decides on reuse
 * by comparing each layout-affecting input with the stored LayoutInput. Any new result is written
 * to layoutState.layoutCache before onLayout and TextLayoutHelper are notified. Both measure and
 * maxIntrinsicWidth need textDelegate.intrinsics to be present and throw IllegalStateException
 * otherwise.
 */
package app.compose

import collections.MapUtils
import com.google.android.gms.internal.measurement.b4_2
import app.ui3.SwitchFunction
import input.SelectionState
import input.StyleResolver
import layout.AlignmentLines
import layout.IntrinsicScope
import layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import reporting.ErrorReporter2
import snapshot.Snapshots
import textlayout.LayoutInput
import textlayout.LayoutResult
import textlayout.ParagraphLayout
import kotlin.Pair as Pair2
import unit.Constraints
import unit.Density
import unit.DpValue
import unit.SizeConstraints

class TextMeasurePolicy(
    val layoutState: PlaceholderSpan,
    val onLayout: (LayoutResult) -> Unit,
    val fontResolver: SelectionState,
    val textStyleResolver: StyleResolver,
    val density: Density,
    val maxLines: Int
) : MeasurePolicy {

    override fun measure_3p2s80s(
        measureScope: MeasureScope,
        measurables: List<*>,
        constraints: Long
    ): MeasureResult {
        // Read the cached layout without recording the read in the current snapshot
        val snapshot = Snapshots.current()
        val readObserver = snapshot?.readObserver()
        val previous = Snapshots.enter(snapshot)
        val cached = try {
            layoutState.currentLayout()
        } finally {
            // The finally block restores the previous snapshot state even when reading the layout
            // throws.
            Snapshots.restore(snapshot, previous, readObserver)
        }
        val previousLayout = cached?.layoutResult
        val delegate = layoutState.textDelegate
        val layoutDirection = measureScope.layoutDirection
        val overflow = delegate.overflow
        val softWrap = delegate.softWrap
        val delegateMaxLines = delegate.maxLines

        val finalLayout = run resolve@{
            if (previousLayout != null) {
                val paragraph = previousLayout.paragraph
                val input = previousLayout.layoutInput
                val text = delegate.text
                val style = delegate.style
                val placeholders = delegate.placeholders
                val textDensity = delegate.density
                val textFontResolver = delegate.fontResolver
                // Stale fonts force a fresh layout even when every other input matches.
                if (!paragraph.intrinsics.hasStaleFonts()) {
                    // Min width must always match. Width and height changes are ignored when soft
                    // wrap is off and overflow is not 2, because that case is laid out with
                    // unbounded width below; otherwise max width and max height must match too.
                    val oldConstraints = input.constraints
                    // Reuse the previous paragraph when nothing affecting layout has changed
                    if (input.text == text && input.style.hasSameLayoutAs(style) && input.placeholders == placeholders
                        && input.maxLines == delegateMaxLines && input.softWrap == softWrap && input.overflow == overflow
                        && input.density == textDensity && input.layoutDirection === layoutDirection
                        && input.fontResolver == textFontResolver
                        && Constraints.minWidth(constraints) == Constraints.minWidth(oldConstraints)
                        && (!softWrap && overflow != 2 || Constraints.maxWidth(constraints) == Constraints.maxWidth(oldConstraints)
                                && Constraints.maxHeight(constraints) == Constraints.maxHeight(oldConstraints))
                    ) {
                        // The reused result keeps the old inputs but takes the current style and
                        // constraints, since the style only had to match in layout and the
                        // constraints may have changed.
                        val newInput = LayoutInput(
                            input.text,
                            delegate.style,
                            input.placeholders,
                            input.maxLines,
                            input.softWrap,
                            input.overflow,
                            input.density,
                            input.layoutDirection,
                            input.fontResolver,
                            constraints
                        )
                        val width = TextLayoutHelper.ceilToInt(paragraph.width)
                        // The size packs width into the upper 32 bits and height into the lower 32
                        // before constraining; a 120 by 40 paragraph gives (120 shl 32) or 40.
                        val size = SizeConstraints.constrain(
                            constraints,
                            TextLayoutHelper.ceilToInt(paragraph.height).toLong() and 0xffffffffL or (width.toLong() shl 32)
                        )
                        return@resolve LayoutResult(newInput, paragraph, size)
                    }
                }
            }

            // Layout options are refreshed for the current direction before the intrinsics are
            // read.
            delegate.updateLayoutOptions(layoutDirection)
            val minWidth = Constraints.minWidth(constraints)
            // Unbounded width is used when soft wrap is off with an overflow other than 2, or when
            // the constraints have no width bound.
            var maxWidth = if (!softWrap && overflow != 2 || !Constraints.hasBoundedWidth(constraints)) {
                Int.MAX_VALUE
            } else {
                Constraints.maxWidth(constraints)
            }
            // With soft wrap off and overflow 2 the paragraph is limited to one line; otherwise
            // the delegate's maxLines applies. The stored LayoutInput keeps delegate.maxLines in
            // both cases.
            val lineLimit = if (!softWrap && overflow == 2) 1 else delegateMaxLines
            // When min and max width differ, maxWidth is recomputed from the rounded-up max
            // intrinsic width together with minWidth and maxWidth.
            if (minWidth != maxWidth) {
                val intrinsics = delegate.intrinsics
                    ?: throw IllegalStateException("layoutIntrinsics must be called first")
                maxWidth = b4_2.l(TextLayoutHelper.ceilToInt(intrinsics.maxIntrinsicWidth()), minWidth, maxWidth)
            }
            val intrinsics = delegate.intrinsics
                ?: throw IllegalStateException("layoutIntrinsics must be called first")
            // The paragraph gets a width of up to maxWidth and a height of up to the incoming max
            // height, both with a zero minimum.
            val paragraphConstraints = ErrorReporter2.constraintsOf(0, maxWidth, 0, Constraints.maxHeight(constraints))
            val paragraph = ParagraphLayout(intrinsics, paragraphConstraints, lineLimit, delegate.overflow)
            val size = SizeConstraints.constrain(
                constraints,
                (TextLayoutHelper.ceilToInt(paragraph.width).toLong() shl 32) or (TextLayoutHelper.ceilToInt(paragraph.height).toLong() and 0xffffffffL)
            )
            val input = LayoutInput(
                delegate.text,
                delegate.style,
                delegate.placeholders,
                delegate.maxLines,
                delegate.softWrap,
                delegate.overflow,
                delegate.density,
                layoutDirection,
                delegate.fontResolver,
                constraints
            )
            LayoutResult(input, paragraph, size)
        }

        val size = finalLayout.size
        val width = (size shr 32).toInt()
        val height = (size and 0xffffffffL).toInt()

        // A new result is stored with the previous coordinates, clears the invalidation flag, and
        // is reported to onLayout and then notifyLayout; an unchanged result skips all of these
        // steps.
        if (previousLayout != finalLayout) {
            val coordinates = cached?.coordinates
            layoutState.layoutCache.value = CachedLayout(finalLayout, coordinates)
            layoutState.isLayoutInvalidated = false
            onLayout(finalLayout)
            TextLayoutHelper.notifyLayout(layoutState, fontResolver, textStyleResolver)
        }

        // The policy's own maxLines decides this, not the delegate's. Only a single-line field
        // stores its rounded-up first line baseline, converted to dp, in heightTooSmall; every
        // other case stores 0 dp.
        val firstBaseline = if (maxLines == 1) {
            TextLayoutHelper.ceilToInt(finalLayout.paragraph.lineBaseline(0))
        } else {
            0
        }
        val horizontalPadding = density.toDp(firstBaseline)
        layoutState.heightTooSmall.value = DpValue(horizontalPadding)

        // Baselines are rounded to the nearest pixel for the alignment lines.
        val alignmentLines = arrayOf(
            Pair2(AlignmentLines.firstBaseline, Math.round(finalLayout.firstBaseline)),
            Pair2(AlignmentLines.lastBaseline, Math.round(finalLayout.lastBaseline))
        )
        return measureScope.layout(
            width,
            height,
            MapUtils.mapOf(*alignmentLines),
            SwitchFunction(13)
        )
    }

    override fun maxIntrinsicWidth(
        intrinsicMeasureScope: IntrinsicScope,
        measurables: List<*>,
        height: Int
    ): Int {
        // As in measure, options are updated for the layout direction before the intrinsics are
        // read; the height argument does not change the result.
        layoutState.textDelegate.updateLayoutOptions(
            intrinsicMeasureScope.layoutDirection
        )
        val intrinsics = layoutState.textDelegate.intrinsics
            ?: throw IllegalStateException("layoutIntrinsics must be called first")
        return TextLayoutHelper.ceilToInt(intrinsics.maxIntrinsicWidth())
    }
}

/*
 * Measures children in two ways, chosen by `$arity`, with one shared instance of each kept in the
 * companion. Layout 0 finds the children tagged "title" and "text", measures them, and places the
 * title's first baseline and the text's first baseline at fixed distances. It sums the height from
 * those offsets and hands placement to a TitleTextPlacer. Layout 1 measures a "badge" and an
 * "anchor", takes the anchor's size and baselines for itself, and delegates placement to
 * BadgeLayout. It throws when either child is missing.
 */
package app.ui

import collections.EmptyMaps
import collections.Maps
import constraints.ConstraintsHelper
import errors.Failures
import exceptions.FailureException
import measure.BaselineLines
import measure.LayoutIds
import measure.MeasurableItem
import measure.MeasureOutcome
import measure.MeasureStrategy
import measure.MeasuringScope
import measure.PlaceableItem
import placement.BadgeLayout
import kotlin.Pair as Pair2

class LabelMeasurePolicy(
    val `$arity`: Int,
) : MeasureStrategy {
  override fun measure(
    scope: MeasuringScope,
    list: List<MeasurableItem>,
    constraints: Long,
  ): MeasureOutcome {
    when (`$arity`) {
      0 -> {
        // Lays out "title" above "text", spacing them by their baselines.
        val size = list.size
        var textPart = 0
        var titleIndex = 0
        var textBaseline: Int?
        var titleCandidate: MeasurableItem?
        while (true) {
          textBaseline = null
          if (titleIndex >= size) {
            titleCandidate = null
            break
          }
          titleCandidate = list[titleIndex]
          if (LayoutIds.idOf(titleCandidate) == "title") {
            break
          }
          titleIndex++
        }
        val title = titleCandidate
        val titlePlaceable: PlaceableItem? = if (title != null) {
          title.measure(ConstraintsHelper.derive(0, 0, 0, 0, 11, constraints))
        } else {
          null
        }
        val textSize = list.size
        var textIndex = 0
        var textCandidate: MeasurableItem?
        while (true) {
          if (textIndex >= textSize) {
            textCandidate = null
            break
          }
          textCandidate = list[textIndex]
          if (LayoutIds.idOf(textCandidate) == "text") {
            break
          }
          textIndex++
        }
        val text = textCandidate
        val textPlaceable: PlaceableItem? = if (text != null) {
          text.measure(ConstraintsHelper.derive(0, 0, 0, 0, 11, constraints))
        } else {
          null
        }
        // When both children are missing, the width is 0.
        val width = Math.max(titlePlaceable?.width ?: 0, textPlaceable?.width ?: 0)
        val titleFirstBaseline = if (titlePlaceable != null) {
          val position = titlePlaceable.alignmentPosition(BaselineLines.FIRST)
          // Int.MIN_VALUE means the child has no such baseline, and it is treated as 0.
          val boxed: Int? = if (position == Int.MIN_VALUE) null else position
          boxed ?: 0
        } else {
          0
        }
        val titleLastBaseline = if (titlePlaceable != null) {
          val position = titlePlaceable.alignmentPosition(BaselineLines.LAST)
          val boxed: Int? = if (position == Int.MIN_VALUE) null else position
          boxed ?: 0
        } else {
          0
        }
        // This shifts the title so its first baseline lands at TITLE_OFFSET. For example, a 40px
        // offset and a baseline of 15 give titleOffset 25.
        val titleOffset = scope.roundToPx(DialogSpacing.TITLE_OFFSET) - titleFirstBaseline
        val textFirstBaseline = if (textPlaceable != null) {
          val position = textPlaceable.alignmentPosition(BaselineLines.FIRST)
          if (position != Int.MIN_VALUE) {
            textBaseline = position
          }
          textBaseline ?: 0
        } else {
          0
        }
        val textOffset = if (titlePlaceable == null) {
          scope.roundToPx(DialogSpacing.TEXT_OFFSET_NO_TITLE)
        } else {
          scope.roundToPx(DialogSpacing.TEXT_OFFSET)
        }
        val titleHeight = if (titlePlaceable != null) titlePlaceable.height + titleOffset else 0
        // With a title, the text's first baseline sits textOffset below the title's last baseline,
        // or below the title's bottom if it has none. Example: titleOffset 25, last baseline 30,
        // textOffset 36 and text baseline 14 give textY 77.
        val textY = if (titlePlaceable == null) {
          textOffset - textFirstBaseline
        } else {
          (if (titleLastBaseline == 0) titleHeight - textFirstBaseline else titleOffset + titleLastBaseline - textFirstBaseline) + textOffset
        }
        // textPart is the height added below the title: the text's bottom minus the title's
        // bottom. Continuing the example, title height 40 and text height 50 give base 72, minus
        // (40 − 30) gives 62. The total height is then 65 + 62 = 127, which equals textY plus the
        // text height.
        if (textPlaceable != null) {
          if (titleLastBaseline == 0) {
            textPart = textPlaceable.height + textOffset - textFirstBaseline
          } else {
            val base = textPlaceable.height + textOffset - textFirstBaseline
            if (titlePlaceable != null) {
              textPart = titlePlaceable.height
            }
            textPart = base - (textPart - titleLastBaseline)
          }
        }
        val height = titleHeight + textPart
        // The placer also receives null placeables when a child is missing.
        val placer = TitleTextPlacer(titleOffset, textY, titlePlaceable, textPlaceable)
        return scope.layout(width, height, EmptyMaps.EMPTY, placer)
      }
      else -> {
        // The badge is measured first, using derived constraints. Then the first "anchor" is
        // measured using the incoming constraints unchanged.
        val size = list.size
        var anchorIndex = 0
        for (index in 0 until size) {
          val badge = list[index]
          if (LayoutIds.idOf(badge) == "badge") {
            val badgePlaceable = badge.measure(ConstraintsHelper.derive(0, 0, 0, 0, 11, constraints))
            val anchorSize = list.size
            while (anchorIndex < anchorSize) {
              val anchor = list[anchorIndex]
              if (LayoutIds.idOf(anchor) == "anchor") {
                val lines = arrayOfNulls<Pair2>(2)
                val anchorPlaceable = anchor.measure(constraints)
                val first = BaselineLines.FIRST
                val firstPosition = anchorPlaceable.alignmentPosition(first)
                val last = BaselineLines.LAST
                val lastPosition = anchorPlaceable.alignmentPosition(last)
                val anchorWidth = anchorPlaceable.width
                val anchorHeight = anchorPlaceable.height
                lines[0] = Pair2(first, firstPosition)
                lines[1] = Pair2(last, lastPosition)
                // The layout takes the anchor's size, and it exposes the anchor's first and last
                // baselines as its own alignment lines.
                return scope.layout(
                  anchorWidth,
                  anchorHeight,
                  Maps.ofPairs(lines),
                  BadgeLayout(badgePlaceable, scope, anchorPlaceable, 17)
                )
              }
              anchorIndex++
            }
            // Reached when a badge exists but no anchor does.
            Failures.raise("Collection contains no element matching the predicate.")
            throw FailureException()
          }
        }
        // Reached when no child has the id "badge".
        Failures.raise("Collection contains no element matching the predicate.")
        throw FailureException()
      }
    }
  }

  companion object {
    @JvmField
    val TITLE_LAYOUT: LabelMeasurePolicy = LabelMeasurePolicy(0)

    @JvmField
    val BADGE_LAYOUT: LabelMeasurePolicy = LabelMeasurePolicy(1)
  }
}

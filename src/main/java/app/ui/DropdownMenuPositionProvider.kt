/*
 * Places a dropdown popup next to its anchor inside the window and reports the anchor and the
 * chosen bounds through onPositionCalculated before returning. The window and popup sizes arrive
 * packed as Long values, with width in the high 32 bits and height in the low 32 bits, and x and y
 * are returned in the same packing. Each axis tries a list of candidate positions in order and
 * keeps the first one that fits, with a fixed fallback when none does.
 */
package app.ui

import app.popup.PopupPositionProvider
import app.unit.Density
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.LayoutDirection
import app.unit.OffsetKt

class DropdownMenuPositionProvider(
    val contentOffset: Long,
    val density: Density,
    val onPositionCalculated: (IntRect, IntRect) -> Unit,
) : PopupPositionProvider {
    
    override fun calculatePosition_llwVHH4(
        anchorBounds: IntRect,
        windowSize: Long,
        layoutDirection: LayoutDirection,
        popupContentSize: Long
    ): Long {
        val verticalMargin = with(density) { roundToPx(MenuDefaults.DropdownMenuVerticalPadding) }
        // The horizontal offset is negated for right-to-left layouts.
        val horizontalOffset = with(density) {
            roundToPx(OffsetKt.getX(contentOffset))
        } * (if (layoutDirection == LayoutDirection.Ltr) 1 else -1)
        val verticalOffset = with(density) { roundToPx(OffsetKt.getY(contentOffset)) }
        
        val leftX = anchorBounds.left + horizontalOffset
        val rightX = anchorBounds.right - (popupContentSize shr 32).toInt() + horizontalOffset
        val centerX = (windowSize shr 32).toInt() - (popupContentSize shr 32).toInt()
        // This is the last LTR candidate: 0 if the anchor starts left of the window, otherwise
        // flush with the window's right edge.
        val rightAnchorX = if (anchorBounds.left < 0) 0 else centerX
        val leftAnchorX = if (anchorBounds.right <= (windowSize shr 32).toInt()) 0 else centerX
        
        val horizontalOptions = if (layoutDirection == LayoutDirection.Ltr) {
            listOf(leftX, rightX, rightAnchorX)
        } else {
            listOf(rightX, leftX, leftAnchorX)
        }
        
        // Example: in LTR with window width 1000, popup width 200, anchor 900..980 and no offset,
        // leftX 900 would end at 1100 and fails. rightX 780 ends at 980 and is chosen. If no
        // candidate fits, rightX is used anyway.
        val x = horizontalOptions.firstOrNull {
            it >= 0 && it + (popupContentSize shr 32).toInt() <= (windowSize shr 32).toInt()
        } ?: rightX
        
        val popupHeight = popupContentSize.toInt()
        val topY = anchorBounds.top - popupHeight + verticalOffset
        val bottomY = anchorBounds.top - popupHeight / 2 + verticalOffset
        val windowHeight = windowSize.toInt()
        val belowAnchorY = Math.max(anchorBounds.bottom + verticalOffset, verticalMargin)
        val alignBelowAnchor = windowHeight - popupHeight - verticalMargin
        
        // The candidates are tried in order: below the anchor (kept at or beyond the top margin),
        // above the anchor, centred on the anchor's top edge, and pinned to the bottom margin. A
        // candidate must keep the margin at both ends, otherwise topY is used.
        val verticalPositions = listOf(
            belowAnchorY,
            topY,
            bottomY,
            alignBelowAnchor
        )
        
        val y = verticalPositions.firstOrNull { yPos ->
            yPos >= verticalMargin && yPos + popupHeight <= windowHeight - verticalMargin
        } ?: topY
        
        val popupBounds = IntRect(x, y, x + (popupContentSize shr 32).toInt(), y + popupContentSize.toInt())
        onPositionCalculated(anchorBounds, popupBounds)
        // Packs x into the high and y into the low 32 bits.
        return (x.toLong() shl 32) or (y.toLong() and 0xFFFFFFFFL)
    }
    
    /**
     * Equality covers the same three fields as hashCode, so equal providers hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DropdownMenuPositionProvider) return false
        if (contentOffset != other.contentOffset) return false
        if (density != other.density) return false
        if (onPositionCalculated != other.onPositionCalculated) return false
        return true
    }
    
    override fun hashCode(): Int {
        var result = contentOffset.hashCode()
        result = 31 * result + density.hashCode()
        result = 31 * result + onPositionCalculated.hashCode()
        return result
    }

    override fun toString(): String {
        return "DropdownMenuPositionProvider(contentOffset=" + OffsetKt.format(contentOffset) + ", density=" + density +
            ", onPositionCalculated=" + onPositionCalculated + ")"
    }
}

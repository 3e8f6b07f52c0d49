/*
 * Compares two LayoutNodeInfo entries by their placement z-index; both arguments are cast, so
 * other types throw ClassCastException.
 */
package ui.layout;

import comparison.ClassConverter;

import java.util.Comparator;

// Orders entries by z-index; a zero z-index without a parent sorts as -1.
public final class BoundsComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        LayoutNodeInfo first = (LayoutNodeInfo) left;
        float zIndex = first.placement.getZIndex();
        // A root entry at z-index 0 is keyed as -1 while a child at 0 keeps 0, so the two no
        // longer compare as equal.
        Float firstKey = zIndex == 0.0F && first.parent == null ? -1.0F : first.placement.getZIndex();
        LayoutNodeInfo second = (LayoutNodeInfo) right;
        return ClassConverter.compareValues(firstKey, second.placement.getZIndex() != 0.0F || second.parent != null ? second.placement.getZIndex() : -1.0F);
    }
}

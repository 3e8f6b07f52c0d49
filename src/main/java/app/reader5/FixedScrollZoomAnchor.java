/*
 * Immutable pair of an item index and a pixel offset, with value equality, a hash and a text form.
 */
package app.reader5;

import app.parcel.TextBuilder;

public final class FixedScrollZoomAnchor {
    public final int itemIndex;
    public final int scrollOffsetPx;

    public FixedScrollZoomAnchor(int itemIndex, int scrollOffsetPx) {
        this.itemIndex = itemIndex;
        this.scrollOffsetPx = scrollOffsetPx;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FixedScrollZoomAnchor)) {
            return false;
        }
        FixedScrollZoomAnchor fixedScrollZoomAnchor = (FixedScrollZoomAnchor) obj;
        // Both ints must match; no range is checked, so negative values are kept and compared as
        // given.
        return this.itemIndex == fixedScrollZoomAnchor.itemIndex && this.scrollOffsetPx == fixedScrollZoomAnchor.scrollOffsetPx;
    }

    public final int hashCode() {
        // Integer.hashCode returns the int itself, so itemIndex 2 and offset 5 hash to 2*31 + 5 =
        // 67.
        return Integer.hashCode(this.scrollOffsetPx) + (Integer.hashCode(this.itemIndex) * 31);
    }

    public final String toString() {
        return TextBuilder.format("FixedScrollZoomAnchor(itemIndex=", this.itemIndex, this.scrollOffsetPx, ", scrollOffsetPx=", ")");
    }
}

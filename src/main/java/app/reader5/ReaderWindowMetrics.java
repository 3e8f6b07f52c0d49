/*
 * Immutable window width and height in dp, with value equality, a hash and a text form.
 */
package app.reader5;

import app.parcel.TextBuilder;

public final class ReaderWindowMetrics {
    public final int widthDp;
    public final int heightDp;

    public ReaderWindowMetrics(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReaderWindowMetrics)) {
            return false;
        }
        ReaderWindowMetrics readerWindowMetrics = (ReaderWindowMetrics) obj;
        // Both dimensions must match, so a rotated window with width and height swapped is
        // unequal.
        return this.widthDp == readerWindowMetrics.widthDp && this.heightDp == readerWindowMetrics.heightDp;
    }

    public final int hashCode() {
        // Integer.hashCode returns the int itself, so a 360 by 640 window hashes to 360*31 + 640 =
        // 11800.
        return Integer.hashCode(this.heightDp) + (Integer.hashCode(this.widthDp) * 31);
    }

    public final String toString() {
        return TextBuilder.format("ReaderWindowMetrics(widthDp=", this.widthDp, this.heightDp, ", heightDp=", ")");
    }
}

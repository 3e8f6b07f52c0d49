/*
 * Value that pairs a viewport size, packed into a long, with the safe-drawing padding; equality,
 * hashing and toString all use both fields.
 */
package app.layout;

import s3.SizeValues;

public final class DisplayArea {
    public final AbsolutePaddingValues safeDrawingPadding;

    /**
     * Both dimensions are packed into one long; toString renders it with SizeValues.format.
     */
    public final long viewportSize;

    public DisplayArea(
         long viewportSize,
         AbsolutePaddingValues safeDrawingPadding
    ) {
        this.viewportSize = viewportSize;
        this.safeDrawingPadding = safeDrawingPadding;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;

        // The cheap long comparison runs first, so the padding's equals is called only when the
        // sizes already match.
        if (!(other instanceof DisplayArea) || viewportSize != ((DisplayArea) other).viewportSize) {
            return false;
        }

        // The padding is dereferenced here, so a null safeDrawingPadding on this object throws
        // NullPointerException.
        return this.safeDrawingPadding.equals(((DisplayArea) other).safeDrawingPadding);
    }

    @Override
    public final int hashCode() {
        int r = Long.hashCode(this.viewportSize);
        // Uses the usual factor-31 combination: the viewport hash times 31 plus the padding hash;
        // a null padding throws here as well.
        return safeDrawingPadding.hashCode() + (31 * r);
    }


    @Override
    public final String toString() {
        return "DisplayArea(viewportSize=" + SizeValues.format(this.viewportSize) +
                ", safeDrawingPadding=" + this.safeDrawingPadding + ")";
    }
}

/*
 * Immutable pairing of an int color with a light flag, compared on both fields.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class Surface {
    public final int color;
    public final boolean isLight;

    public Surface(int color, boolean isLight) {
        this.color = color;
        this.isLight = isLight;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Surface)) {
            return false;
        }
        Surface surface = (Surface) obj;
        return this.color == surface.color && this.isLight == surface.isLight;
    }

    @Override
    public int hashCode() {
        // The hash is color*31 plus 1231 when light or 1237 when not. For example, color 0 with
        // isLight true gives 1231.
        return Boolean.hashCode(this.isLight) + (Integer.hashCode(this.color) * 31);
    }

    @Override
    public String toString() {
        return "Surface(color=" + this.color + ", isLight=" + this.isLight + ")";
    }
}

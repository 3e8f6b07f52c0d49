/*
 * Immutable float width and height with value equality.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class Size {
    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Size)) {
            return false;
        }
        Size size = (Size) obj;
        // Float.compare treats NaN as equal to itself and separates 0.0f from -0.0f, which matches
        // Float.hashCode.
        return Float.compare(this.width, size.width) == 0 && Float.compare(this.height, size.height) == 0;
    }

    @Override
    public int hashCode() {
        // The hash is h(width)*31 + h(height); for example, Size(0f, 0f) hashes to 0.
        return Float.hashCode(this.height) + (Float.hashCode(this.width) * 31);
    }

    @Override
    public String toString() {
        return "Size(width=" + this.width + ", height=" + this.height + ")";
    }
}

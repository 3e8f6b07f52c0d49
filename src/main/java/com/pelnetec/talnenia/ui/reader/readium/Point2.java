/*
 * Immutable float x and y pair with value equality; toString prints it as Point(...).
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class Point2 {
    public final float x;
    public final float y;

    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Point2)) {
            return false;
        }
        Point2 point2 = (Point2) obj;
        // Float.compare counts NaN as equal to NaN and 0.0f as unequal to -0.0f, in step with
        // Float.hashCode.
        return Float.compare(this.x, point2.x) == 0 && Float.compare(this.y, point2.y) == 0;
    }

    @Override
    public int hashCode() {
        // The hash is h(x)*31 + h(y); for example, (0f, 0f) hashes to 0.
        return Float.hashCode(this.y) + (Float.hashCode(this.x) * 31);
    }

    @Override
    public String toString() {
        return "Point(x=" + this.x + ", y=" + this.y + ")";
    }
}

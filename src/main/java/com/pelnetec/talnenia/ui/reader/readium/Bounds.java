/*
 * Immutable rectangle of double left, top, width and height, compared and hashed by value.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class Bounds {
    public final double left;
    public final double top;
    public final double width;
    public final double height;

    public Bounds(double left, double top, double width, double height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Bounds)) {
            return false;
        }
        Bounds bounds = (Bounds) obj;
        // Double.compare makes NaN equal to NaN and keeps 0.0 and -0.0 unequal, which matches
        // Double.hashCode, so equal bounds always hash alike.
        return Double.compare(this.left, bounds.left) == 0 && Double.compare(this.top, bounds.top) == 0 && Double.compare(this.width, bounds.width) == 0 && Double.compare(this.height, bounds.height) == 0;
    }

    @Override
    public int hashCode() {
        // Computes ((h(left)*31 + h(top))*31 + h(width))*31 + h(height) and lets int overflow
        // wrap. For example, bounds with all four values 0.0 hash to 0.
        int hash = Double.hashCode(this.left) * 31;
        hash = (Double.hashCode(this.top) + hash) * 31;
        hash = (Double.hashCode(this.width) + hash) * 31;
        return Double.hashCode(this.height) + hash;
    }

    @Override
    public String toString() {
        return "Bounds(left=" + this.left + ", top=" + this.top + ", width=" + this.width + ", height=" + this.height + ")";
    }
}

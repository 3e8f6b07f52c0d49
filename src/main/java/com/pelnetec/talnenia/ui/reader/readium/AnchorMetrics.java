/*
 * Immutable value holding where a text anchor sits on screen, compared and hashed field by field.
 */
package com.pelnetec.talnenia.ui.reader.readium;

/** Position of an anchor: its horizontal center, the bottom of its line and the line height. */
public final class AnchorMetrics {
    public final float centerX;
    public final float lineBottomY;
    public final float lineHeight;
    public AnchorMetrics(float centerX, float lineBottomY, float lineHeight) {
        this.centerX = centerX;
        this.lineBottomY = lineBottomY;
        this.lineHeight = lineHeight;
    }
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AnchorMetrics)) {
            return false;
        } else {
            AnchorMetrics that = (AnchorMetrics) other;
            // Float.compare instead of == makes NaN equal to itself and 0.0f differ from -0.0f,
            // which keeps equals in step with the bit-based Float.hashCode used for hashing.
            if (Float.compare(this.centerX, that.centerX) != 0) return false;
            if (Float.compare(this.lineBottomY, that.lineBottomY) != 0) return false;
            if (Float.compare(this.lineHeight, that.lineHeight) != 0) return false;
            return true;
        }
    }
    /**
     * Folds the three fields in declaration order, passing 31 as the multiplier, so instances that
     * are equal under equals hash alike.
     */
    @Override public int hashCode() { int result = Float.hashCode(this.centerX) * 31; result = oa.FloatHashAndTextHelpers.hashFloat(this.lineBottomY, result, 31); return Float.hashCode(this.lineHeight) + result; }
    @Override public String toString() { return y.HashAndToStringHelpers.startWithTwoFloats("Anchor(centerX=", this.centerX, ", lineBottomY=", this.lineBottomY, ", lineHeight=").append(this.lineHeight).append(")").toString(); }
}

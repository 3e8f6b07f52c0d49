/*
 * Immutable snapshot of how a gesture began: its start coordinates, whether it started at the
 * boundary, the zoom scale at that time, and whether more than one pointer was seen. Equality and
 * hashing cover all five fields, so two captures match only when every value agrees.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ForwardBoundaryGestureCapture {
    public final boolean hadMultiplePointers;
    public final boolean startedAtBoundary;
    public final float startX;
    public final float startY;
    public final double zoomScale;

    /**
     * zoomScale is a double while the coordinates are floats, and hadMultiplePointers comes last,
     * so positional callers must keep exactly this order.
     */
    public ForwardBoundaryGestureCapture(float startX, float startY, boolean startedAtBoundary, double zoomScale, boolean hadMultiplePointers) {
        this.startX = startX;
        this.startY = startY;
        this.startedAtBoundary = startedAtBoundary;
        this.zoomScale = zoomScale;
        this.hadMultiplePointers = hadMultiplePointers;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ForwardBoundaryGestureCapture)) {
            return false;
        }
        ForwardBoundaryGestureCapture forwardBoundaryGestureCapture = (ForwardBoundaryGestureCapture) other;
        // The float and double fields go through compare methods, so NaN matches NaN and 0.0 does
        // not match -0.0. The two booleans use plain inequality.
        if (Float.compare(this.startX, forwardBoundaryGestureCapture.startX) != 0 || Float.compare(this.startY, forwardBoundaryGestureCapture.startY) != 0 || this.startedAtBoundary != forwardBoundaryGestureCapture.startedAtBoundary || Double.compare(this.zoomScale, forwardBoundaryGestureCapture.zoomScale) != 0 || this.hadMultiplePointers != forwardBoundaryGestureCapture.hadMultiplePointers) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Builds the hash from the inside out: startX first, then startY, startedAtBoundary and
        // zoomScale, with hadMultiplePointers added last. Each helper is given 31 as the
        // multiplier.
        return Boolean.hashCode(this.hadMultiplePointers) + u6.DoubleHashAndTextHelpers.hashDouble(this.zoomScale, y.HashAndToStringHelpers.hashBoolean(oa.FloatHashAndTextHelpers.hashFloat(this.startY, Float.hashCode(this.startX) * 31, 31), 31, this.startedAtBoundary), 31);
    }

    public final String toString() {
        StringBuilder builder = y.HashAndToStringHelpers.startWithTwoFloats("ForwardBoundaryGestureCapture(startX=", this.startX, ", startY=", this.startY, ", startedAtBoundary=");
        builder.append(this.startedAtBoundary);
        builder.append(", zoomScale=");
        builder.append(this.zoomScale);
        builder.append(", hadMultiplePointers=");
        builder.append(this.hadMultiplePointers);
        builder.append(")");
        return builder.toString();
    }
}

/*
 * Immutable record of a touch-down: its x and y, the scale at that moment, and whether it came via
 * a holder. Two records compare field by field.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class DownGesture {
    public final float scale;
    public final float touchX;
    public final float touchY;
    public final boolean viaHolder;

    /**
     * Parameters run x, y, scale, viaHolder, which differs from the order the fields are declared
     * in.
     */
    public DownGesture(float touchX, float touchY, float scale, boolean viaHolder) {
        this.touchX = touchX;
        this.touchY = touchY;
        this.scale = scale;
        this.viaHolder = viaHolder;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DownGesture)) {
            return false;
        }
        DownGesture downGesture = (DownGesture) other;
        // Float.compare makes NaN coordinates equal to each other and tells 0.0 apart from -0.0.
        if (Float.compare(this.touchX, downGesture.touchX) != 0 || Float.compare(this.touchY, downGesture.touchY) != 0 || Float.compare(this.scale, downGesture.scale) != 0 || this.viaHolder != downGesture.viaHolder) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds touchX, then touchY, then scale, then viaHolder last, with 31 passed as the
        // multiplier at each step.
        return Boolean.hashCode(this.viaHolder) + oa.FloatHashAndTextHelpers.hashFloat(this.scale, oa.FloatHashAndTextHelpers.hashFloat(this.touchY, Float.hashCode(this.touchX) * 31, 31), 31);
    }

    public final String toString() {
        // The printed label is Down, not DownGesture.
        StringBuilder builder = y.HashAndToStringHelpers.startWithTwoFloats("Down(x=", this.touchX, ", y=", this.touchY, ", scale=");
        builder.append(this.scale);
        builder.append(", viaHolder=");
        builder.append(this.viaHolder);
        builder.append(")");
        return builder.toString();
    }
}

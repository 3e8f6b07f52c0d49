/*
 * An immutable value that pairs a device pixel ratio with an x offset and a y offset; equality,
 * hashing and printing all use the three floats.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import y.HashAndToStringHelpers;
import ui.layout.HashUtils;

public final class DevicePixelConversion {
    public final float devicePixelRatio;
    public final float offsetX;
    public final float offsetY;

    public DevicePixelConversion(float devicePixelRatio, float offsetX, float offsetY) {
        this.devicePixelRatio = devicePixelRatio;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DevicePixelConversion)) {
            return false;
        }
        DevicePixelConversion devicePixelConversion = (DevicePixelConversion) obj;
        // Uses Float.compare rather than ==, so NaN equals NaN and 0.0f differs from -0.0f; two
        // conversions that both hold a NaN ratio are therefore equal.
        if (Float.compare(this.devicePixelRatio, devicePixelConversion.devicePixelRatio) != 0 || Float.compare(this.offsetX, devicePixelConversion.offsetX) != 0 || Float.compare(this.offsetY, devicePixelConversion.offsetY) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from the ratio's hash times 31, folds offsetX in through HashUtils.mix and adds
        // offsetY's hash last. Float.hashCode uses the same bit view as Float.compare, so equal
        // values hash alike.
        return Float.hashCode(this.offsetY) + HashUtils.mix(this.offsetX, Float.hashCode(this.devicePixelRatio) * 31, 31);
    }

    @Override
    public final String toString() {
        // The output reads Conversion(devicePixelRatio=…, offsetX=…, offsetY=…); the helper writes
        // the first two pairs and opens the offsetY label.
        StringBuilder builder = HashAndToStringHelpers.startWithTwoFloats("Conversion(devicePixelRatio=", this.devicePixelRatio, ", offsetX=", this.offsetX, ", offsetY=");
        builder.append(this.offsetY);
        builder.append(")");
        return builder.toString();
    }
}

/*
 * Holds a 2D translation and scale as four doubles. The no-argument constructor gives the
 * identity: no offset and scale 1. copy builds a new instance from given values or from origin's.
 * equals uses Double.compare per field, so NaN equals NaN and 0.0 differs from -0.0.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.text2.TextUtils2;
import ui.layout.HashUtils;

public final class Transform {
    public final double translateX;
    public final double translateY;
    public final double scaleX;
    public final double scaleY;

    public Transform() {
        this(0.0d, 0.0d, 1.0d, 1.0d);
    }

    /**
     * Each set mask bit takes that field from origin instead of the passed value: 1 translateX, 2
     * translateY, 4 scaleX, 8 scaleY. For example, mask 5 keeps origin's translateX and scaleX and
     * uses the given translateY and scaleY.
     */
    public static Transform copy(Transform origin, double translateX, double translateY, double scaleX, double scaleY, int mask) {
        if ((mask & 1) != 0) { translateX = origin.translateX; }
        if ((mask & 2) != 0) { translateY = origin.translateY; }
        if ((mask & 4) != 0) { scaleX = origin.scaleX; }
        if ((mask & 8) != 0) { scaleY = origin.scaleY; }
        return new Transform(translateX, translateY, scaleX, scaleY);
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Transform other)) return false;
        return Double.compare(this.translateX, other.translateX) == 0
                && Double.compare(this.translateY, other.translateY) == 0
                && Double.compare(this.scaleX, other.scaleX) == 0
                && Double.compare(this.scaleY, other.scaleY) == 0;
    }

    /**
     * Folds the fields in the order translateX, translateY, scaleX, then adds scaleY last. Each
     * helper call receives the running hash and 31.
     */
    public final int hashCode() {
        int hashCode = Double.hashCode(this.translateX) * 31;
        int hashCode2 = TextUtils2.hashDoubleScaled(this.translateY, hashCode, 31);
        return Double.hashCode(this.scaleY) + TextUtils2.hashDoubleScaled(this.scaleX, hashCode2, 31);
    }

    public final String toString() {
        StringBuilder h = HashUtils.startBuilder("Transform(translateX=", this.translateX, ", translateY=");
        h.append(this.translateY);
        h.append(", scaleX=");
        h.append(this.scaleX);
        h.append(", scaleY=");
        h.append(this.scaleY);
        h.append(")");
        return h.toString();
    }

    public Transform(double translateX, double translateY, double scaleX, double scaleY) {
        this.translateX = translateX;
        this.translateY = translateY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}

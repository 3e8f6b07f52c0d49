/*
 * Value type carrying one tint integer as a bz.a_2; two instances are equal exactly when their
 * tints match.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ColorOverlayStyle implements bz.a_2 {
    public final int tint;

    public ColorOverlayStyle(int tint) {
        this.tint = tint;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ColorOverlayStyle) || this.tint != ((ColorOverlayStyle) obj).tint) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The hash is the tint itself, because Integer.hashCode returns its argument.
        return Integer.hashCode(this.tint);
    }

    public final String toString() {
        return com.google.android.gms.internal.play_billing.g0_2.g(this.tint, "ColorOverlayStyle(tint=", ")");
    }
}

/*
 * Value type carrying one tint integer as a bz.a_2; two instances are equal exactly when their
 * tints match.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class HighlightStyle implements bz.a_2 {
    public final int tint;

    public HighlightStyle(int tint) {
        this.tint = tint;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HighlightStyle) || this.tint != ((HighlightStyle) obj).tint) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The hash equals the tint, because Integer.hashCode returns its argument unchanged.
        return Integer.hashCode(this.tint);
    }

    public final String toString() {
        return com.google.android.gms.internal.play_billing.g0_2.g(this.tint, "HighlightStyle(tint=", ")");
    }
}

/*
 * Value type carrying one tint integer as a bz.a_2; instances are equal exactly when their tints
 * match.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class NoteFlagStyle2 implements bz.a_2 {
    public final int tint;

    public NoteFlagStyle2(int tint) {
        this.tint = tint;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NoteFlagStyle2) || this.tint != ((NoteFlagStyle2) obj).tint) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return Integer.hashCode(this.tint);
    }

    public final String toString() {
        // The printed name is NoteFlagStyle, without the trailing 2.
        return com.google.android.gms.internal.play_billing.g0_2.g(this.tint, "NoteFlagStyle(tint=", ")");
    }
}

/*
 * OverlayStyle with one int tint. equals requires the same class and tint, and hashCode is
 * Integer.hashCode of the tint, which is the tint itself, so tint 7 hashes to 7.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.text.OverlayStyle;

public final class TtsHighlightStyle implements OverlayStyle {
    public final int tint;

    public TtsHighlightStyle(int tint) {
        this.tint = tint;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof TtsHighlightStyle) && this.tint == ((TtsHighlightStyle) other).tint;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.tint);
    }

    @Override
    public final String toString() {
        return com.google.android.gms.internal.play_billing.g0_2.g(this.tint, "TtsHighlightStyle(tint=", ")");
    }
}

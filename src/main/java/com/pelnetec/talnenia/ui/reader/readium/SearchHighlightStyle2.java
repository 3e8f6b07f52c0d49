/*
 * OverlayStyle with one int tint, compared and hashed by tint alone. A TtsHighlightStyle with the
 * same tint is not equal, because equals checks the class.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.text.OverlayStyle;

public final class SearchHighlightStyle2 implements OverlayStyle {
    public final int tint;

    public SearchHighlightStyle2(int tint) {
        this.tint = tint;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof SearchHighlightStyle2) && this.tint == ((SearchHighlightStyle2) other).tint;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.tint);
    }

    @Override
    public final String toString() {
        // Prints SearchHighlightStyle, without the trailing 2.
        return com.google.android.gms.internal.play_billing.g0_2.g(this.tint, "SearchHighlightStyle(tint=", ")");
    }
}

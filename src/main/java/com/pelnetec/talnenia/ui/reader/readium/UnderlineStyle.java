/*
 * Overlay style holding one int tint; two styles are equal exactly when their tints match.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import overlay.OverlayStyle;

public final class UnderlineStyle implements OverlayStyle {
    public final int tint;

    public UnderlineStyle(int tint) {
        this.tint = tint;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof UnderlineStyle) && this.tint == ((UnderlineStyle) obj).tint;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the tint itself, so a tint of 5 hashes to 5.
        return Integer.hashCode(this.tint);
    }

    @Override
    public String toString() {
        return "UnderlineStyle(tint=" + this.tint + ")";
    }
}

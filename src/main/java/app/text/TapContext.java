/*
 * Value holder for one long viewport. Equality and hash use only that long, and toString renders
 * it through s3.i_2.c inside TapContext(viewport=...).
 */
package app.text;

import app.text2.TextUtils2;

public final class TapContext {
    public final long viewport;

    public TapContext(long viewport) {
        this.viewport = viewport;
    }

    @Override
    public String toString() {
        return TextUtils2.concatThree("TapContext(viewport=", s3.i_2.c(viewport), ")");
    }

    @Override
    public int hashCode() {
        return Long.hashCode(viewport);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TapContext)) return false;
        TapContext that = (TapContext) other;
        return viewport == that.viewport;
    }
}

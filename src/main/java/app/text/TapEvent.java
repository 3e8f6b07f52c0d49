/*
 * Value holder for one long offset, equal and hashed by that value alone; toString formats the
 * long with s3.g_2.d inside TapEvent(offset=...).
 */
package app.text;

import app.text2.TextUtils2;

public final class TapEvent {
    public final long offset;

    public TapEvent(long offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return TextUtils2.concatThree("TapEvent(offset=", s3.g_2.d(offset), ")");
    }

    @Override
    public int hashCode() {
        return Long.hashCode(offset);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TapEvent)) return false;
        TapEvent that = (TapEvent) other;
        return offset == that.offset;
    }
}

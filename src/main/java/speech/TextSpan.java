/*
 * Immutable start and end offsets of a piece of text, compared field by field; nothing checks that
 * start <= end.
 */
package speech;

import app.parcel.TextBuilder;

public final class TextSpan {
    public final int start;
    public final int end;

    public TextSpan(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TextSpan)) {
            return false;
        }
        TextSpan that = (TextSpan) other;
        if (this.start != that.start) {
            return false;
        }
        return this.end == that.end;
    }

    public final int hashCode() {
        // Hash is 31*start + end, so (3, 7) gives 100; different spans such as (0, 100) can share
        // it.
        return (Integer.hashCode(this.start) * 31) + Integer.hashCode(this.end);
    }

    public final String toString() {
        // Text uses the label SpeechTtsTextSpan.
        return TextBuilder.build("SpeechTtsTextSpan(start=", this.start, this.end, ", end=", ")");
    }
}

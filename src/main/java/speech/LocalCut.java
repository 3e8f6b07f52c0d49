/*
 * Immutable pair of a local index and an end offset, compared field by field.
 */
package speech;

import app.parcel.TextBuilder;

public final class LocalCut {
    public final int localIndex;
    public final int endOffset;

    public LocalCut(int localIndex, int endOffset) {
        this.localIndex = localIndex;
        this.endOffset = endOffset;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LocalCut)) {
            return false;
        }
        LocalCut that = (LocalCut) other;
        if (this.localIndex != that.localIndex) {
            return false;
        }
        return this.endOffset == that.endOffset;
    }

    public final int hashCode() {
        // Integer.hashCode returns the value itself, so the hash is 31*localIndex + endOffset: (2,
        // 10) gives 72.
        return (Integer.hashCode(this.localIndex) * 31) + Integer.hashCode(this.endOffset);
    }

    public final String toString() {
        // The text uses the label SpeechTtsLocalCut, not the class name, so log searches need that
        // label.
        return TextBuilder.build("SpeechTtsLocalCut(localIndex=", this.localIndex, this.endOffset, ", endOffset=", ")");
    }
}

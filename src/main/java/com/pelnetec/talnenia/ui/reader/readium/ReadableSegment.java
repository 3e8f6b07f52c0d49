/*
 * An immutable pair of start and end offsets, compared and hashed by value.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import formatting.TextFormats;

public final class ReadableSegment {
    public final int endOffset;
    public final int startOffset;

    public ReadableSegment(int startOffset, int endOffset) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReadableSegment)) {
            return false;
        }
        ReadableSegment readableSegment = (ReadableSegment) obj;
        // Two segments are equal only when both offsets match; the offsets are stored as given,
        // with no ordering check between start and end.
        if (this.startOffset == readableSegment.startOffset && this.endOffset == readableSegment.endOffset) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Computes the start hash times 31 plus the end hash. Integer.hashCode is the value
        // itself, so (1, 2) hashes to 33 and (2, 1) to 63.
        return Integer.hashCode(this.endOffset) + (Integer.hashCode(this.startOffset) * 31);
    }

    @Override
    public final String toString() {
        // Builds the text through TextFormats.joinInts from the two labels, both offsets and the
        // closing parenthesis.
        return TextFormats.joinInts("ReadableSegment(startOffset=", this.startOffset, this.endOffset, ", endOffset=", ")");
    }
}

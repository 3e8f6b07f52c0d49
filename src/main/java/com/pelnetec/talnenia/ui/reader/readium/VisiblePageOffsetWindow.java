/*
 * Immutable window of start and end offsets plus a flag for exact probes, with equality, hashing
 * and a text form over all three fields.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.parcel.TextBuilder;
import format.FieldText;
import ui.layout.HashUtils;

public final class VisiblePageOffsetWindow {
    public final int endOffset;
    public final boolean usesExactProbes;
    public final int startOffset;

    /**
     * Arguments run start, end, flag, although endOffset is declared first; equals and hashCode
     * follow this argument order.
     */
    public VisiblePageOffsetWindow(int startOffset, int endOffset, boolean usesExactProbes) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.usesExactProbes = usesExactProbes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            return (other instanceof VisiblePageOffsetWindow) && this.startOffset == ((VisiblePageOffsetWindow) other).startOffset && this.endOffset == ((VisiblePageOffsetWindow) other).endOffset && this.usesExactProbes == ((VisiblePageOffsetWindow) other).usesExactProbes;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Start is scaled by 31 and combined with end first; the flag's Boolean hash, 1231 or
        // 1237, is added last.
        int hash = HashUtils.hashInt(this.endOffset, Integer.hashCode(this.startOffset) * 31, 31);
        return Boolean.hashCode(this.usesExactProbes) + hash;
    }

    @Override
    public final String toString() {
        return TextBuilder.appendAndClose(")", FieldText.twoInts("VisiblePageOffsetWindow(startOffset=", this.startOffset, this.endOffset, ", endOffset=", ", usesExactProbes="), this.usesExactProbes);
    }
}

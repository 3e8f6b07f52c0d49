/*
 * Immutable position of a text span, given by chapter and sentence index plus start and end
 * offsets; two anchors are equal only when all four numbers match.
 */
package app.navigation;

import app.cursor.CursorColumns;
import ui.layout.HashUtils;

public final class OriginalJumpAnchor {
    public final int chapterIndex;
    public final int sentenceIndex;
    public final int startOffset;
    public final int endOffset;

    public OriginalJumpAnchor(int chapterIndex, int sentenceIndex, int startOffset, int endOffset) {
        this.chapterIndex = chapterIndex;
        this.sentenceIndex = sentenceIndex;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OriginalJumpAnchor)) {
            return false;
        }
        OriginalJumpAnchor originalJumpAnchor = (OriginalJumpAnchor) obj;
        return this.chapterIndex == originalJumpAnchor.chapterIndex && this.sentenceIndex == originalJumpAnchor.sentenceIndex && this.startOffset == originalJumpAnchor.startOffset && this.endOffset == originalJumpAnchor.endOffset;
    }

    @Override
    public final int hashCode() {
        // Fields fold in declaration order: chapterIndex times 31, then sentenceIndex and
        // startOffset through HashUtils.combineHashInt, with endOffset added last, so the hash
        // depends on the same four fields as equals.
        return Integer.hashCode(this.endOffset) + HashUtils.combineHashInt(this.startOffset, HashUtils.combineHashInt(this.sentenceIndex, Integer.hashCode(this.chapterIndex) * 31, 31), 31);
    }

    @Override
    public final String toString() {
        // The helper gets the first two values and their labels; startOffset and endOffset are
        // appended here.
        StringBuilder sb = CursorColumns.startWithInts("OriginalJumpAnchor(chapterIndex=", this.chapterIndex, this.sentenceIndex, ", sentenceIndex=", ", startOffset=");
        sb.append(this.startOffset);
        sb.append(", endOffset=");
        sb.append(this.endOffset);
        sb.append(")");
        return sb.toString();
    }
}

/*
 * Immutable value holding two pixel paddings, one above the title and one above the content, plus
 * whether the chapter title is shown; equality compares all three fields.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import helpers.FloatMath;
import outline.StringConcat;
import app.parcel.TextBuilder;

public final class LayoutOffsets {
    public final int titleTopPaddingPx;
    public final int contentTopPaddingPx;
    public final boolean showChapterTitle;

    public LayoutOffsets(int titleTopPaddingPx, int contentTopPaddingPx, boolean showChapterTitle) {
        this.titleTopPaddingPx = titleTopPaddingPx;
        this.contentTopPaddingPx = contentTopPaddingPx;
        this.showChapterTitle = showChapterTitle;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LayoutOffsets)) {
            return false;
        }
        LayoutOffsets layoutOffsets = (LayoutOffsets) obj;
        return this.titleTopPaddingPx == layoutOffsets.titleTopPaddingPx && this.contentTopPaddingPx == layoutOffsets.contentTopPaddingPx && this.showChapterTitle == layoutOffsets.showChapterTitle;
    }

    @Override
    public final int hashCode() {
        // Starts from the title padding's hash times 31, folds in the content padding with
        // multiplier 31 through StringConcat.mixInt, then adds the flag's hash, so only the three
        // compared fields feed the hash.
        return Boolean.hashCode(this.showChapterTitle) + StringConcat.mixInt(this.contentTopPaddingPx, Integer.hashCode(this.titleTopPaddingPx) * 31, 31);
    }

    @Override
    public final String toString() {
        // FloatMath.buildIntPair assembles the labels and both paddings; the flag and the closing
        // parenthesis are appended last.
        return TextBuilder.appendLast(")",
                FloatMath.buildIntPair("LayoutOffsets(titleTopPaddingPx=", this.titleTopPaddingPx, this.contentTopPaddingPx, ", contentTopPaddingPx=", ", showChapterTitle="),
                this.showChapterTitle);
    }
}

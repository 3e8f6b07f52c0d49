/*
 * Holds the result of parsing one legacy chapter: styled text, soft line break offsets, synthetic
 * list marker ranges and display text replacements. equals, hashCode and toString all use the same
 * four fields. Two results are equal only when each field is equal.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.text.SpannableStringBuilder;

import java.util.List;
import java.util.Set;

import app.locator.DisplayTextReplacement;
import kotlin.ranges.IntRange;

public final class ParsedLegacyChapter {
    public final SpannableStringBuilder text;

    public final Set<Integer> softLineBreakOffsets;

    public final List<IntRange> syntheticListMarkerRanges;

    public final List<DisplayTextReplacement> displayTextReplacements;

    /**
     * Keeps the given collections themselves, not copies. Later changes made through the caller's
     * references show up here and change equality and hash.
     */
    public ParsedLegacyChapter(SpannableStringBuilder spannableStringBuilder, Set<Integer> set, List<IntRange> arrayList, List<DisplayTextReplacement> arrayList2) {
        this.text = spannableStringBuilder;
        this.softLineBreakOffsets = set;
        this.syntheticListMarkerRanges = arrayList;
        this.displayTextReplacements = arrayList2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        return obj instanceof ParsedLegacyChapter other
                && this.text.equals(other.text)
                && this.softLineBreakOffsets.equals(other.softLineBreakOffsets)
                && this.syntheticListMarkerRanges.equals(other.syntheticListMarkerRanges)
                && this.displayTextReplacements.equals(other.displayTextReplacements);
    }

    /**
     * Each field is folded in by multiplying the running value by 31 and adding its hash, in
     * order: text, set, ranges, replacements. The set's step goes through a helper that receives
     * the running value and 31.
     */
    public final int hashCode() {
        int hashCode = this.text.hashCode() * 31;
        int partial = com.google.android.gms.internal.play_billing.g0_2.e(this.softLineBreakOffsets, hashCode, 31);
        int hashCode2 = (this.syntheticListMarkerRanges.hashCode() + partial) * 31;
        List<DisplayTextReplacement> arrayList = this.displayTextReplacements;
        return arrayList.hashCode() + hashCode2;
    }

    public final String toString() {
        return "ParsedLegacyChapter(text=" + this.text + ", softLineBreakOffsets=" + this.softLineBreakOffsets + ", syntheticListMarkerRanges=" + this.syntheticListMarkerRanges + ", displayTextReplacements=" + this.displayTextReplacements + ")";
    }
}

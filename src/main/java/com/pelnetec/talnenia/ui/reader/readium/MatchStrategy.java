/*
 * Three possible outcomes of a match attempt: a highlight hit, a fallback to the chapter, or
 * giving up.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;

public enum MatchStrategy {
    HIGHLIGHT_HIT,
    FALLBACK_CHAPTER,
    GIVE_UP;

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}

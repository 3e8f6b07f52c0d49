/*
 * Four reading layouts, paged or scrolling, in legacy, official and fixed variants; getEntries
 * lists them in declaration order.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum ReadingLayoutMode {
    LEGACY_PAGED,
    OFFICIAL_SCROLL,
    FIXED_PAGED,
    FIXED_SCROLL;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

/*
 * Two directions a page can move; getEntries lists FORWARD then BACKWARD.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum PageDirection {
    FORWARD,
    BACKWARD;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

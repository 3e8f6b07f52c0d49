/*
 * Three ways to handle an open request: open now, show loading and open once ready, or ignore it.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum OpenRequestMode {
    OPEN,
    SHOW_LOADING_AND_OPEN_WHEN_READY,
    IGNORE;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

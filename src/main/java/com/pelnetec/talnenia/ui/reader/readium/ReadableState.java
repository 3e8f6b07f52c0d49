/*
 * Two-value enum, READABLE or NO_READABLE_CONTENT; getEntries returns the entries list built once
 * from values().
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum ReadableState {
    READABLE,
    NO_READABLE_CONTENT;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

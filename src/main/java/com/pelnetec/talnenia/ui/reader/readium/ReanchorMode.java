/*
 * Three re-anchoring choices, NONE, HIDE and REANCHOR; getEntries returns the entries list cached
 * from values().
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum ReanchorMode {
    NONE,
    HIDE,
    REANCHOR;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

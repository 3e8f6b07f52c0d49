package com.pelnetec.talnenia.ui.reader.readium;

/** What a pending navigation may do for the current target section. */
public enum PendingNavigationAction {
    WAIT,
    CLEAR,
    OPEN;

    /**
     * Initialized once from values() and returned unchanged by getEntries.
     */
    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

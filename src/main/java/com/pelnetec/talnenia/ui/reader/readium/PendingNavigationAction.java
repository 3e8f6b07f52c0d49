package com.pelnetec.talnenia.ui.reader.readium;

/** What a pending navigation may do for the current target section. */
public enum PendingNavigationAction {
    WAIT,
    CLEAR,
    OPEN;

    /**
     * Initialized once from values() and returned unchanged by getEntries.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

package com.pelnetec.talnenia.ui.reader.readium;

public enum OpenRequestMode {
    OPEN,
    SHOW_LOADING_AND_OPEN_WHEN_READY,
    IGNORE;

    /**
     * Computed once during class initialization and shared by all callers.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

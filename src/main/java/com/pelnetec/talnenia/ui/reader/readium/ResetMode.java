package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Reset levels. The entries list is built once from values() and shared.
 */
public enum ResetMode {
    NONE,
    SOFT_RESET_ONLY,
    HARD_RESET_AND_CLEAR_DECORATION;

    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

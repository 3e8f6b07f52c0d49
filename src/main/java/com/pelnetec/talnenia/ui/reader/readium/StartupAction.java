package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Startup choices. The entries list is built once from values().
 */
public enum StartupAction {
    START_PAGE_COUNT,
    START_CATALOG,
    NONE;

    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

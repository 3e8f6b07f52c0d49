package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Reader lifecycle events. The entries list is built once from values().
 */
public enum ReaderLifecycleEvent {
    PAGE_COUNT_REQUESTED,
    CATALOG_REQUESTED,
    FIRST_PAGE_LOADED,
    OPEN_FAILED,
    DESTROY;

    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

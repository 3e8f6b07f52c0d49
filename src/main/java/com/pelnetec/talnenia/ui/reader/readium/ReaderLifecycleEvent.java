/*
 * Five lifecycle points of the reader, from page-count and catalog requests through first page
 * loaded and open failure to destroy.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum ReaderLifecycleEvent {
    PAGE_COUNT_REQUESTED,
    CATALOG_REQUESTED,
    FIRST_PAGE_LOADED,
    OPEN_FAILED,
    DESTROY;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

/*
 * Startup actions: begin a page count, begin the catalog, or do nothing.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum StartupAction {
    START_PAGE_COUNT,
    START_CATALOG,
    NONE;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

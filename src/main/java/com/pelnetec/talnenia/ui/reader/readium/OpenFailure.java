/*
 * Six constants naming steps and outcomes of a book-open attempt, from START_OPEN to DESTROY;
 * getEntries returns a list built once from values().
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum OpenFailure {
    START_OPEN,
    FIRST_PAGE_LOADED,
    OPEN_TIMEOUT,
    OPEN_FAILED,
    FALLBACK_LEGACY,
    DESTROY;

    private static final EnumEntries getEntries;

    static {
        OpenFailure[] openFailureArrValues = values();
        getEntries = EnumEntriesKt.enumEntries(openFailureArrValues);
    }

    public static EnumEntries getEntries() {
        return getEntries;
    }
}

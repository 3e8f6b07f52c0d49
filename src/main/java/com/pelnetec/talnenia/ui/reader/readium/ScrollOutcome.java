package com.pelnetec.talnenia.ui.reader.readium;

import dt.EnumEntries;

/**
 * Constant order fixes each ordinal and the order of getEntries().
 */
public enum ScrollOutcome {
    GEOMETRY_UNAVAILABLE,
    ALREADY_VISIBLE,
    STALE_SUPERSEDED,
    STALE_DISMISSED,
    SCROLLED,
    CLAMPED_AT_DOCUMENT_TOP,
    CLAMPED_AT_DOCUMENT_BOTTOM,
    DISPATCH_FAILED;

    private static final EnumEntries ENTRIES = bc.a_2.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}

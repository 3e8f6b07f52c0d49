/*
 * Possible results of a scroll request: no geometry, already visible, stale in two ways, scrolled,
 * clamped at the top or bottom, or dispatch failed.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;

public enum ScrollOutcome {
    GEOMETRY_UNAVAILABLE,
    ALREADY_VISIBLE,
    STALE_SUPERSEDED,
    STALE_DISMISSED,
    SCROLLED,
    CLAMPED_AT_DOCUMENT_TOP,
    CLAMPED_AT_DOCUMENT_BOTTOM,
    DISPATCH_FAILED;

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}

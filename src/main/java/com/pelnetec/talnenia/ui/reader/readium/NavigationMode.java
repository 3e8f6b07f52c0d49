/*
 * Three ways a reader navigation can be carried out, ZERO_NAV, SMOOTH_FOLLOW or REBUILD, with a
 * cached entries list.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NavigationMode {
    ZERO_NAV,
    SMOOTH_FOLLOW,
    REBUILD;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

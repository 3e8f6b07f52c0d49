/*
 * Two back-navigation outcomes: the ordinary back step or a route to home.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BackNavigationTarget {
    DEFAULT_BACK,
    ROUTE_TO_HOME;

    /**
     * Built once from values(), so getEntries lists constants in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static EnumEntries getEntries() { return $ENTRIES; }
}

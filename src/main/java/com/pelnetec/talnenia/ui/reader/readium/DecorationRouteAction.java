/*
 * Two outcomes for a decoration action, routing to the decoration or dismissing, with a cached
 * entries list.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DecorationRouteAction {
    ROUTE_TO_DECORATION,
    DISMISS;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

/*
 * Two-value enum naming the start or end edge of a scroll; getEntries returns the EnumEntries list
 * built once from values().
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ScrollEdge {
    START,
    END;

    private static final EnumEntries getEntries;

    static {
        ScrollEdge[] scrollEdgeArrValues = values();
        getEntries = EnumEntriesKt.enumEntries(scrollEdgeArrValues);
    }

    public static EnumEntries getEntries() {
        return getEntries;
    }
}

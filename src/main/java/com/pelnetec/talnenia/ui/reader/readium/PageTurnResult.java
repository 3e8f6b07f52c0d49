/*
 * Outcomes a page turn request can yield: stay put, move one page either way, stop at a resource's
 * start or end, or unsupported.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PageTurnResult {
    STAY,
    TURN_FORWARD_ONE_PAGE,
    TURN_BACKWARD_ONE_PAGE,
    STOP_AT_RESOURCE_START,
    STOP_AT_RESOURCE_END,
    UNSUPPORTED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

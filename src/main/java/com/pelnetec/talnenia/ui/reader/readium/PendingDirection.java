/*
 * Three-value enum: NONE, or a move forward or backward; getEntries returns the cached EnumEntries
 * list built once from values().
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PendingDirection {
    NONE,
    GO_FORWARD,
    GO_BACKWARD;

    private static final EnumEntries getEntries;

    static {
        PendingDirection[] pendingDirectionArrValues = values();
        getEntries = EnumEntriesKt.enumEntries(pendingDirectionArrValues);
    }

    public static EnumEntries getEntries() {
        return getEntries;
    }
}

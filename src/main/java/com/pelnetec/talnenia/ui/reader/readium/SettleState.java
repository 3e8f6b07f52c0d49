/*
 * Two-state enum, WAIT or SETTLED; getEntries returns an EnumEntries list created once in the
 * static initializer.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SettleState {
    WAIT,
    SETTLED;

    private static final EnumEntries getEntries;

    static {
        SettleState[] settleStateArrValues = values();
        getEntries = EnumEntriesKt.enumEntries(settleStateArrValues);
    }

    public static EnumEntries getEntries() {
        return getEntries;
    }
}

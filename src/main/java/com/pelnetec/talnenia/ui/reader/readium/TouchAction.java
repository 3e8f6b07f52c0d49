/*
 * Five touch phases, DOWN, MOVE, UP, CANCEL and OTHER; getEntries returns the entries list built
 * once at class initialization.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum TouchAction {
    DOWN,
    MOVE,
    UP,
    CANCEL,
    OTHER;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

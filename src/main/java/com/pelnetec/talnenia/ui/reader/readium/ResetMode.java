/*
 * Three reset levels, from none through a soft reset to a hard reset that also clears decoration.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum ResetMode {
    NONE,
    SOFT_RESET_ONLY,
    HARD_RESET_AND_CLEAR_DECORATION;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

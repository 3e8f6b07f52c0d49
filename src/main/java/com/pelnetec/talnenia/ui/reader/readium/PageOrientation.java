/*
 * Two-value enum for horizontal or vertical page layout; getEntries returns an EnumEntries list
 * created once in the static initializer from values().
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PageOrientation {
    HORIZONTAL,
    VERTICAL;

    private static final EnumEntries getEntries;

    static {
        PageOrientation[] pageOrientationArrValues = values();
        getEntries = EnumEntriesKt.enumEntries(pageOrientationArrValues);
    }

    public static EnumEntries getEntries() {
        return getEntries;
    }
}

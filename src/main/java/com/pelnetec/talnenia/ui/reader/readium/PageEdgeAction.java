/*
 * Three constants, TAP_FORWARD, CHAPTER_END_SWIPE and SCROLL_BOUNDARY_END, in ordinal order.
 * getEntries returns them as a list built once.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum PageEdgeAction {
    TAP_FORWARD,
    CHAPTER_END_SWIPE,
    SCROLL_BOUNDARY_END;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}

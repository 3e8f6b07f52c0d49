/*
 * Four constants, NONE, LIGHT, WINDOW and CHAPTER, in that ordinal order. getEntries returns a
 * list of them built once.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum OverlayMode {
    NONE,
    LIGHT,
    WINDOW,
    CHAPTER;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}

/*
 * Lists the kinds of mark the reader can draw, from highlights and underlines to search hits and
 * color overlays.
 */
package com.pelnetec.talnenia.ui.reader.readium;

/** Supported annotation types. */
public enum AnnotationType {
    HIGHLIGHT,
    UNDERLINE,
    NOTE_FLAG,
    SEARCH_HIGHLIGHT,
    COLOR_OVERLAY;

    /**
     * Built once from values(), so getEntries hands out one shared list and makes no new array per
     * call.
     */
    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

package com.pelnetec.talnenia.ui.reader.readium;

/** Supported annotation types. */
public enum AnnotationType {
    HIGHLIGHT,
    UNDERLINE,
    NOTE_FLAG,
    SEARCH_HIGHLIGHT,
    COLOR_OVERLAY;

    /**
     * Filled once from values(); getEntries never builds a new one.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

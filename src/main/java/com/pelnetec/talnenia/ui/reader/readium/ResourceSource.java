package com.pelnetec.talnenia.ui.reader.readium;

public enum ResourceSource {
    CACHE,
    DECRYPT,
    UNAVAILABLE;
    /**
     * Entries follow declaration order, so reordering constants changes their ordinals.
     */
    private static final dt.a_2 ENTRIES = bc.a_2.h(values());
    public static dt.a_2 getEntries() { return ENTRIES; }
}

package com.pelnetec.talnenia.ui.reader.readium;

public enum ReadingLayoutMode {
    LEGACY_PAGED,
    OFFICIAL_SCROLL,
    FIXED_PAGED,
    FIXED_SCROLL;

    /**
     * The entry list is built once from values(), in declaration order.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

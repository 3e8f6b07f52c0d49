package com.pelnetec.talnenia.ui.reader.readium;

public enum NavigationReason {
    PAGE_CHANGED,
    CONTENT_CHANGED,
    APPEARANCE_CHANGED;
    /**
     * ENTRIES is built once from values(), in declaration order.
     */
    private static final dt.a_2 ENTRIES = bc.a_2.h(values());
    public static dt.a_2 getEntries() { return ENTRIES; }
}

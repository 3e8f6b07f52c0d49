package com.pelnetec.talnenia.ui.reader.readium;

public enum PageEdgeAction {
    TAP_FORWARD,
    CHAPTER_END_SWIPE,
    SCROLL_BOUNDARY_END;

    /**
     * Built once from values(). getEntries always returns this instance.
     */
    private static final dt.a_2 entries = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return entries;
    }
}

package com.pelnetec.talnenia.ui.reader.readium;

public enum OverlayMode {
    NONE,
    LIGHT,
    WINDOW,
    CHAPTER;

    /**
     * Built once from values(). getEntries returns this same instance on every call.
     */
    private static final dt.a_2 entries = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return entries;
    }
}

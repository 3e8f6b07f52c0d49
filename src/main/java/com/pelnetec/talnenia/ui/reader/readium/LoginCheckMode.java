package com.pelnetec.talnenia.ui.reader.readium;

public enum LoginCheckMode {
    SKIP,
    CHECK_NOW,
    LOGIN_THEN_CHECK;

    /**
     * Built once from values(). getEntries always returns this instance.
     */
    private static final dt.a_2 entries = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return entries;
    }
}

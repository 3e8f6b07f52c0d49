package com.pelnetec.talnenia.ui.reader.readium;

public enum ServiceStartMode {
    IGNORE,
    START_NOW,
    WAIT_FOR_SERVICE;

    /**
     * Built once from values(). getEntries always returns this instance.
     */
    private static final dt.a_2 entries = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return entries;
    }
}

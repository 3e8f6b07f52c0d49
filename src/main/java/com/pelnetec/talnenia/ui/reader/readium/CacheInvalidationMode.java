package com.pelnetec.talnenia.ui.reader.readium;

public enum CacheInvalidationMode {
    NONE,
    INVALIDATE_CACHE_ONLY,
    INVALIDATE_CACHE_AND_REPUBLISH_TTS;

    /**
     * Built once from values(), in declaration order.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

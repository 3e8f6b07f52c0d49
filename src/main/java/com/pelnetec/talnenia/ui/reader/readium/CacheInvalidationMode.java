/*
 * Three cache invalidation levels; getEntries returns the Kotlin entries list built once from
 * values(), in declaration order.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum CacheInvalidationMode {
    NONE,
    INVALIDATE_CACHE_ONLY,
    INVALIDATE_CACHE_AND_REPUBLISH_TTS;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

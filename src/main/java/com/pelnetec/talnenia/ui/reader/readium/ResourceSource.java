/*
 * Lists where a resource comes from: the cache, decryption, or nowhere because it is unavailable.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum ResourceSource {
    CACHE,
    DECRYPT,
    UNAVAILABLE;
    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static kotlin.enums.EnumEntries getEntries() { return ENTRIES; }
}

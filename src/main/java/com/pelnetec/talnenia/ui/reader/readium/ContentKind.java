/*
 * Lists three content kinds (text, image-only and cancelled) with a cached, ordered entries list.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum ContentKind {
    TEXT,
    IMAGE_ONLY,
    CANCELLED;
    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static kotlin.enums.EnumEntries getEntries() { return ENTRIES; }
}

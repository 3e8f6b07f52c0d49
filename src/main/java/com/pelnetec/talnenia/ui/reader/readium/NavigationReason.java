/*
 * Names why navigation state changed: a page turn, new content, or an appearance change.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum NavigationReason {
    PAGE_CHANGED,
    CONTENT_CHANGED,
    APPEARANCE_CHANGED;
    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static kotlin.enums.EnumEntries getEntries() { return ENTRIES; }
}

/*
 * Lists the two bookmark menu choices, NONE or OPEN_BOOKMARKS, and keeps their entries list
 * cached.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BookmarkMenuAction {
    NONE,
    OPEN_BOOKMARKS;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

/*
 * Three chapter source kinds: NONE, MISSING_XML and LEGACY_TEXT. getEntries returns them in that
 * order.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ChapterSourceKind {
    NONE,
    MISSING_XML,
    LEGACY_TEXT;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static EnumEntries getEntries() { return $ENTRIES; }
}

/*
 * Outcomes of a reading-progress save: saved, save failed, no legacy text, no offset, or aborted.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ProgressSaveResult {
    SAVED,
    SAVE_FAILED,
    NO_LEGACY_TEXT,
    NO_OFFSET,
    ABORTED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

/*
 * The two sources that reading progress can come from: local trial progress or synced book
 * progress.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ProgressSource {
    LOCAL_TRIAL_PROGRESS,
    SYNCED_BOOK_PROGRESS;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

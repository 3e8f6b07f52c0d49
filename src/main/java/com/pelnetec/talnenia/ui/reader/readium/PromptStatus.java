/*
 * Three prompt states, VALID, SUPERSEDED and DISMISSED, returned by getEntries in declaration
 * order.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PromptStatus {
    VALID,
    SUPERSEDED,
    DISMISSED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static EnumEntries getEntries() { return $ENTRIES; }
}

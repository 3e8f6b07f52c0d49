/*
 * The three outcomes an operation can end with; getEntries lists them in declaration order.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum OperationResult {
    COMPLETED,
    INTERRUPTED,
    FAILED;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Operation outcomes. The entries list is built once from values().
 */
public enum OperationResult {
    COMPLETED,
    INTERRUPTED,
    FAILED;

    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

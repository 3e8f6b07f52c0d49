package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Decoration restore choices. The entries list is built once from values().
 */
public enum DecorationRestoreMode {
    KEEP,
    SUSPEND,
    RESUME_AND_REAPPLY;

    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

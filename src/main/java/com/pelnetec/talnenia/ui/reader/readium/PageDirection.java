package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Page turn direction. The entries list is built once from values().
 */
public enum PageDirection {
    FORWARD,
    BACKWARD;

    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

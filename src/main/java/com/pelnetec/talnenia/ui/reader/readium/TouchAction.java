package com.pelnetec.talnenia.ui.reader.readium;

public enum TouchAction {
    DOWN,
    MOVE,
    UP,
    CANCEL,
    OTHER;

    /**
     * Built once from values(), in declaration order.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

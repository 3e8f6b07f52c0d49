package com.pelnetec.talnenia.ui.reader.readium;

/**
 * There are two outcomes: run the action now, or request login first.
 */
public enum LoginGate {
    EXECUTE_NOW,
    REQUEST_LOGIN;

    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Input sources. getWire gives the lowercase string, for example PROGRAMMATIC gives
 * "programmatic".
 */
public enum InputSource2 {
    GESTURE("gesture"),
    PROGRAMMATIC("programmatic"),
    UNATTRIBUTED("unattributed");

    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());
    private final String wire;

    InputSource2(String str) {
        this.wire = str;
    }

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getWire() {
        return this.wire;
    }
}

/*
 * Where an input came from. Each constant carries a lowercase wire string equal to its name, for
 * example GESTURE maps to gesture.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum InputSource2 {
    GESTURE("gesture"),
    PROGRAMMATIC("programmatic"),
    UNATTRIBUTED("unattributed");

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String wire;

    InputSource2(String str) {
        this.wire = str;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * Returns the stored label, which is distinct from name().
     */
    public final String getWire() {
        return this.wire;
    }
}

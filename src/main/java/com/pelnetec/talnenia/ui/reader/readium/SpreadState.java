/*
 * Spread states, each with a lowercase wire string matching its name, such as DOUBLE_TURN giving
 * double_turn.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum SpreadState {
    NONE("none"),
    DOUBLE_TURN("double_turn"),
    MISALIGNED("misaligned");

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String wire;

    SpreadState(String str) {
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

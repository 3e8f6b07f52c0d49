/*
 * Four turn outcomes, each carrying a camel-case raw string, so TURN_FAILED gives "turnFailed";
 * getRawValue returns that string, and getEntries lists the constants in declaration order.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum TurnResult {
    CHANGED("changed"),
    TURNED("turned"),
    TURN_FAILED("turnFailed"),
    CLEARED("cleared");

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static final TurnResultCompanion Companion = new TurnResultCompanion();
    private final String rawValue;

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    TurnResult(String str) {
        this.rawValue = str;
    }

    public final String getRawValue() {
        return this.rawValue;
    }
}

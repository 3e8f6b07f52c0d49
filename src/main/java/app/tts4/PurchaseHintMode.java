/*
 * Three purchase-hint modes. getEntries returns a list of them that is built once from values()
 * when the enum loads.
 */
package app.tts4;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum PurchaseHintMode {
    UNCHANGED,
    NOTICE,
    HIDE_BUY;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

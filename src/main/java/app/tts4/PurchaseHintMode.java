package app.tts4;

import kotlin.enums.EnumEntries;

import enumsupport.EnumHelpers;

public enum PurchaseHintMode {
    UNCHANGED,
    NOTICE,
    HIDE_BUY;

    /**
     * Built once from values(), in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumHelpers.entriesOf(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

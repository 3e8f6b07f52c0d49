package com.pelnetec.talnenia.ui.reader.readium;

/**
 * When a pending scroll target is applied.
 */
public enum ScrollApplyTiming {
    AFTER_NEXT_COMMIT,
    IMMEDIATE;

    /**
     * Created once at class load, so every getEntries call returns the identical object.
     */
    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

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
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

package com.pelnetec.talnenia.ui.reader.readium;

/** Where a navigation came from. */
public enum NavigationSource {
    /** Landing of a restored position. */
    RESTORE_LANDED,
    /** Navigation started by the user. */
    USER_NAVIGATION;

    /**
     * Built once at class load and shared by every getEntries call.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

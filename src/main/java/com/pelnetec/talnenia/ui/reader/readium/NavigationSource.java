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
    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

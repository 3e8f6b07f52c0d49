package com.pelnetec.talnenia.ui.reader.readium;

public enum ResourcePathAction {
    IGNORE,
    START_NOW,
    WAIT_FOR_SERVICE;

    /**
     * Built once from values(). getEntries always returns this instance.
     */
    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}

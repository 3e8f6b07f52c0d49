package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;

public enum ServiceStartMode {
    NONE,
    START_AND_BIND,
    UNBIND_ONLY,
    STOP_AND_UNBIND;

    /**
     * Built once; the order NONE through STOP_AND_UNBIND sets both ordinals and entry order.
     */
    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}

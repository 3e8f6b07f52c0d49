package com.pelnetec.talnenia.ui.reader.readium;

import dt.EnumEntries;

public enum ServiceStartMode {
    NONE,
    START_AND_BIND,
    UNBIND_ONLY,
    STOP_AND_UNBIND;

    /**
     * Built once; the order NONE through STOP_AND_UNBIND sets both ordinals and entry order.
     */
    private static final EnumEntries ENTRIES = bc.a_2.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}

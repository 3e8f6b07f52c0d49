package com.pelnetec.talnenia.ui.reader.readium;

import dt.EnumEntries;

public enum MatchStrategy {
    HIGHLIGHT_HIT,
    FALLBACK_CHAPTER,
    GIVE_UP;

    /**
     * Built once from values(); declaration order fixes both ordinals and entry order.
     */
    private static final EnumEntries ENTRIES = bc.a_2.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}

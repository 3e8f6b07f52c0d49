package app.vault;

import app.utils.AppUtils;

import kotlin.enums.EnumEntries;

public enum TokenState {
    LOADING,
    EMPTY,
    AVAILABLE,
    UNAVAILABLE,
    INVALID;

    /**
     * Built once in declaration order, LOADING first and INVALID last.
     */
    private static final EnumEntries $ENTRIES = AppUtils.createEntries(values());

    public static final EnumEntries getEntries() {
        return $ENTRIES;
    }
}

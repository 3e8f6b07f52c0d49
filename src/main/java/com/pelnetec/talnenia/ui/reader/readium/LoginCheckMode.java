/*
 * Three constants, SKIP, CHECK_NOW and LOGIN_THEN_CHECK, in that ordinal order. getEntries returns
 * them as a list built once.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum LoginCheckMode {
    SKIP,
    CHECK_NOW,
    LOGIN_THEN_CHECK;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}

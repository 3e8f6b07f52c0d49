/*
 * Two-way choice between running an action immediately and requesting login first; getEntries
 * lists both in declaration order.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum LoginGate {
    EXECUTE_NOW,
    REQUEST_LOGIN;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

/*
 * Two actions on a panel, attaching it or closing it, listed in that order.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum PanelAction {
    ATTACH,
    CLOSE;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

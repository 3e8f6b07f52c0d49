/*
 * Three popup actions, show, dismiss or none, in declaration order.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum PopupAction {
    SHOW,
    DISMISS,
    NONE;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Popup actions. The entries list is built once from values().
 */
public enum PopupAction {
    SHOW,
    DISMISS,
    NONE;

    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Panel actions. The entries list is built once from values() at class load.
 */
public enum PanelAction {
    ATTACH,
    CLOSE;

    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

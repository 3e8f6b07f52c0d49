package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Overlay restore choices. The entries list is built once from values().
 */
public enum OverlayRestoreMode {
    RESUME_AND_RELOCATE,
    CLEAR_OVERLAY_SUSPENSION_ONLY,
    NONE;

    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

/*
 * Three choices for restoring an overlay, from resuming and relocating down to doing nothing.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum OverlayRestoreMode {
    RESUME_AND_RELOCATE,
    CLEAR_OVERLAY_SUSPENSION_ONLY,
    NONE;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

/*
 * Four kinds of reader task, with an entries list built once and shared by getEntries.
 */
package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Kind of a reader-internal async task.
 */
public enum ReaderTaskKind {
    DISPLAYED,
    TTS_CURRENT,
    TTS_NEXT,
    ANCHOR_TASK;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

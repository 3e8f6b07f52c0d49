package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Kind of a reader-internal async task.
 */
public enum ReaderTaskKind {
    DISPLAYED,
    TTS_CURRENT,
    TTS_NEXT,
    ANCHOR_TASK;

    /**
     * Built once from values() when the enum loads; getEntries hands back this same object.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

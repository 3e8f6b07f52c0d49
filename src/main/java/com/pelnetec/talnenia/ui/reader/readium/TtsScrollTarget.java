package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Which viewport position TTS auto-scroll aims at.
 */
public enum TtsScrollTarget {
    TTS_SENTENCE,
    VIEWPORT_TOP;

    /**
     * Created once at class load; getEntries returns this instance.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

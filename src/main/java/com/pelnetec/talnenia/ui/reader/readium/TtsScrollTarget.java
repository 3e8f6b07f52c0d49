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
    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

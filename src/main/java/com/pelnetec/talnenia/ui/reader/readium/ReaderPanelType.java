/*
 * Four reader panel kinds, declared as TOC, NOTE_AND_MARK, FOOTNOTE and BIBLE_VERSE; getEntries
 * returns the cached entries.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum ReaderPanelType {
    TOC,
    NOTE_AND_MARK,
    FOOTNOTE,
    BIBLE_VERSE;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

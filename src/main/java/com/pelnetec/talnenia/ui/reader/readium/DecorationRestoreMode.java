/*
 * Three ways of handling decorations on restore; getEntries exposes them as a Kotlin EnumEntries
 * list in declaration order.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum DecorationRestoreMode {
    KEEP,
    SUSPEND,
    RESUME_AND_REAPPLY;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

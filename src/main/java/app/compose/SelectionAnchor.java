/*
 * Three selection anchors. getEntries exposes them as a Kotlin EnumEntries list built once from
 * values().
 */
package app.compose;


import kotlin.enums.EnumEntries;

/**
 * 光标锚点位置（Cursor = 0, SelectionStart = 1, SelectionEnd = 2）。
 */
public enum SelectionAnchor {
        Cursor,
        SelectionStart,
        SelectionEnd;

        private static final EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
            return entries;
    }
}

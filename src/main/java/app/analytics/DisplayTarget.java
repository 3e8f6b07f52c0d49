/*
 * Lists the three display targets, each tied to a lowercase id from getId; getEntries gives all of
 * them in declaration order as a cached list.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DisplayTarget {
    READER("reader"),
    NOTE_PANEL("note_panel"),
    FULLSCREEN_DIALOG("fullscreen_dialog");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    DisplayTarget(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}

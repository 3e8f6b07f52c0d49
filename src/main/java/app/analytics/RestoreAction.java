/*
 * Two restore actions, confirm and restore, each mapped to its lowercase id via getId; getEntries
 * returns them as one cached immutable list.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RestoreAction {
    CONFIRM("confirm"),
    RESTORE("restore");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    RestoreAction(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}

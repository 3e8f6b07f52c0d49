/*
 * Two scroll directions, left_right and up_down, each stored as the lowercase id getId returns;
 * getEntries yields both as an immutable cached list.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ScrollDirection {
    LEFT_RIGHT("left_right"),
    UP_DOWN("up_down");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    ScrollDirection(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}

/*
 * Three load modes, initial, refresh and load_more, each tied to a lowercase id via getId;
 * getEntries returns the constants as one immutable list in that order.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LoadMode {
    INITIAL("initial"),
    REFRESH("refresh"),
    LOAD_MORE("load_more");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    LoadMode(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}

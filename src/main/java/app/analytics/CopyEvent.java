/*
 * Pairs the two copy events with lowercase string ids, exposed by getId, and keeps an immutable
 * list of the constants for getEntries.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CopyEvent {
    OPENED("opened"),
    COPIED("copied");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    CopyEvent(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}

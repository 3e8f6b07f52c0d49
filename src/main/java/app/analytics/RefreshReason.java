/*
 * Three refresh reasons, scheduled, pull_to_refresh and recovery, each tied to the lowercase id
 * from getId; getEntries returns all of them as a cached list.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RefreshReason {
    SCHEDULED("scheduled"),
    PULL_TO_REFRESH("pull_to_refresh"),
    RECOVERY("recovery");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    RefreshReason(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}

/*
 * Two sync tasks, sync_data and load_containers, each carrying the lowercase id returned by getId;
 * getEntries gives both as a cached immutable list.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SyncTask {
    SYNC_DATA("sync_data"),
    LOAD_CONTAINERS("load_containers");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    SyncTask(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}

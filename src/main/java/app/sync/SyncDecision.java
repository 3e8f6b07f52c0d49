/*
 * Four-valued outcome enum, run or one of three skip kinds; getEntries returns the list cached
 * from values().
 */
package app.sync;

public enum SyncDecision {
    RUN,
    SKIP_SERVICE_PENDING,
    SKIP_IN_FLIGHT,
    SKIP_RECENTLY_SYNCED;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

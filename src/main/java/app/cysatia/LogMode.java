/*
 * Enumerates the selectable logging modes. getEntries hands out one EnumEntries list, built once
 * from values() at class load.
 */
package app.cysatia;

public enum LogMode {
    Auto,
    Quiet,
    ErrorOnly,
    NetworkOnly,
    ResourceSyncOnly,
    AnalyticsOnly,
    CftOnly,
    Verbose;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

/*
 * Three launch outcomes: load data from an intent extra, load it by order id, or abort an invalid
 * launch.
 */
package app.store;

public enum LaunchMode {
    LOAD_FROM_EXTRA,
    LOAD_BY_ORDER_ID,
    ABORT_INVALID_LAUNCH;
    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}

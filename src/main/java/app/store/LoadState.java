/*
 * States of a data load: loading, ready, failed or empty, with the constants exposed as
 * EnumEntries.
 */
package app.store;

public enum LoadState {
    LOADING,
    READY,
    FAILED,
    EMPTY;
    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}

/*
 * Enum with two constants that choose between a local zero total and an amount requested from a
 * remote source.
 */
package app.store;

public enum AmountSource {
    LOCAL_ZERO_TOTAL,
    REQUEST_REMOTE_AMOUNT;
    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}

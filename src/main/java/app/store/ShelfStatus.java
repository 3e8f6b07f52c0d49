/*
 * Three shelf states for a book. Their ordinals are 0, 1 and 2 in declared order, and getEntries
 * exposes them as a list.
 */
package app.store;

public enum ShelfStatus {
    HIDDEN,
    NOT_IN_SHELF,
    IN_SHELF;

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }
}

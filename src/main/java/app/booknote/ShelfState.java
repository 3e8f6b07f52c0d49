/*
 * Lists the three shelf states (loading, in the shelf, not in the shelf) and caches them as
 * EnumEntries.
 */
package app.booknote;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ShelfState {
    LOADING,
    IN_SHELF,
    NOT_IN_SHELF;

    private static final EnumEntries<ShelfState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ShelfState> getEntries() {
        return $ENTRIES;
    }
}

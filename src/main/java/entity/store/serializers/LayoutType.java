/*
 * Enum of reflowable and fixed layouts, with an entries list cached in declaration order.
 */
package entity.store.serializers;

public enum LayoutType {
    REFLOWABLE,
    FIXED;

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}

/*
 * Enum of six sort keys, with entries cached once in declaration order.
 */
package entity.store.serializers;

public enum SortKey {
    LISTEN,
    FORMAT,
    WORDS,
    LANGUAGE,
    FILE_SIZE,
    PUBLISHER;

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}

/*
 * Enum of nine sort fields. getEntries returns them in declaration order from a list built once
 * when the class loads.
 */
package entity.store.serializers;

public enum SortField {
    PUBLISHER,
    PUBLICATION_DATE,
    RELEASE_DATE,
    WORDS,
    LANGUAGE,
    FILE_SIZE,
    ISBN,
    AUDIOBOOK,
    CATEGORY;

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}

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

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }

    /**
     * Runs after all nine constants exist, so values() returns every one.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());
}

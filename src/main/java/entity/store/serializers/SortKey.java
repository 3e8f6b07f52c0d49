package entity.store.serializers;

public enum SortKey {
    LISTEN,
    FORMAT,
    WORDS,
    LANGUAGE,
    FILE_SIZE,
    PUBLISHER;

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }

    /**
     * Built after the constants; values() follows their declaration order.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());
}

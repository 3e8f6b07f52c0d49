package entity.store.serializers;

public enum PublisherKind {
    PUBLISHER,
    COPYRIGHT_OWNER;

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }

    /**
     * Built after both constants exist, so values() returns both.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());
}

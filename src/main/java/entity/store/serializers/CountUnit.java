package entity.store.serializers;

public enum CountUnit {
    THOUSAND,
    TEN_THOUSAND;

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }

    /**
     * Built after both constants exist, so values() returns both in order.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());
}

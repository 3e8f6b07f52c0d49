package entity.store.serializers;

public enum ChineseVariant {
    SIMPLIFIED_CHINESE,
    TRADITIONAL_CHINESE,
    ENGLISH;

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }

    /**
     * Runs after the constants exist, so values() already lists all three.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());
}

package entity.store.serializers;

public enum LayoutType {
    REFLOWABLE,
    FIXED;

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }

    /**
     * Built once at class init from values(), after both constants exist.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());
}

package app.reader5;

public enum FontSource {
    ORIGINAL,
    SOURCE_HAN_SERIF,
    SYSTEM;

    /**
     * Built once in declaration order. Reordering constants changes the entry order and the
     * ordinals.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

package app.reader5;

public enum ProbeMode {
    CONTROLLER,
    PROBE,
    NONE;

    /**
     * Built once from values() in declaration order. Reordering constants changes both this order
     * and the ordinals.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

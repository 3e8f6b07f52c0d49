package app.sync;

public enum ForegroundPolicy {
    FALLBACK_TO_BACKGROUND,
    CANCEL_AND_STOP,
    EXECUTE_SYNC;

    /**
     * Built once at class load from values(), so declaration order is kept.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    ForegroundPolicy() {
    }

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }

}

package app.sync;

public enum SyncDecision {
    RUN,
    SKIP_SERVICE_PENDING,
    SKIP_IN_FLIGHT,
    SKIP_RECENTLY_SYNCED;

    /**
     * Built once from values(); RUN is the only non-skip outcome.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

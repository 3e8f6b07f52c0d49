package app.cysatia;

public enum LogMode {
    Auto,
    Quiet,
    ErrorOnly,
    NetworkOnly,
    ResourceSyncOnly,
    AnalyticsOnly,
    CftOnly,
    Verbose;

    /**
     * Built once from values(); getEntries always returns this same instance.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

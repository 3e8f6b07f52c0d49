package app.store;

/**
 * How a screen gets its data at start, or that the launch must be aborted.
 */
public enum LaunchMode {
    LOAD_FROM_EXTRA,
    LOAD_BY_ORDER_ID,
    ABORT_INVALID_LAUNCH;
    private static final dt.a_2 entries = bc.a_2.h(values());
    public static dt.a_2 getEntries() {
        return entries;
    }
}

package app.store;

/**
 * The result of a load. EMPTY is kept apart from FAILED.
 */
public enum LoadState {
    LOADING,
    READY,
    FAILED,
    EMPTY;
    private static final dt.a_2 entries = bc.a_2.h(values());
    public static dt.a_2 getEntries() {
        return entries;
    }
}

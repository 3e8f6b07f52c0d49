package app.store;

/**
 * Says whether the total is taken as zero locally or fetched as a remote amount.
 */
public enum AmountSource {
    LOCAL_ZERO_TOTAL,
    REQUEST_REMOTE_AMOUNT;
    private static final dt.a_2 entries = bc.a_2.h(values());
    public static dt.a_2 getEntries() {
        return entries;
    }
}

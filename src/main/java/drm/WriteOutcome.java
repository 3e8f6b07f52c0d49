package drm;

// Outcome of a conditional write.
public enum WriteOutcome {
    COMMITTED,
    PRECONDITION_FAILED,
    ROW_CHANGED;

    /**
     * Built once from values(), so the entries follow declaration order.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

package select;

public enum SelectResult {
    SUCCESSFUL, REREGISTER, CANCELLED, ALREADY_SELECTED;

    /**
     * Built once from values(), so getEntries returns the same object every call.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

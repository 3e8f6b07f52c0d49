package app.store;

/**
 * These are the phases of one browser switch. The handler here only ever moves a request from
 * PREPARING to AWAITING_RETURN.
 */
public enum BrowserSwitchState { PREPARING, AWAITING_RETURN, TOKENIZING, SUBMITTING, FINISHED;
    private static final dt.a_2 entries = bc.a_2.h(values());
    public static dt.a_2 getEntries() {
        return entries;
    }
}

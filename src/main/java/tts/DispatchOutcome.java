package tts;

/**
 * Wire names are reported strings; SwitchMaps numbers these cases 1 to 5 in declaration order.
 */
public enum DispatchOutcome {
    DISPATCH("dispatched"),
    DEFER_NO_HOST("deferred_no_host"),
    DEFER_MANUAL_NAVIGATION("deferred_manual_navigation"),
    HOLD_PAUSED("held_paused"),
    DROP_INACTIVE("dropped_inactive");

    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());
    private final String wireName;

    DispatchOutcome(String wireName) {
        this.wireName = wireName;
    }

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getWireName() {
        return this.wireName;
    }
}

package tts;

/**
 * Wire names are the strings reported outside the enum; HOLD_PAUSED shares "held_paused" with
 * DispatchOutcome.
 */
public enum SegmentAction {
    START("started"),
    HOLD_PAUSED("held_paused"),
    DROP_STALE("dropped_stale");

    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());
    private final String wireName;

    SegmentAction(String wireName) {
        this.wireName = wireName;
    }

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getWireName() {
        return this.wireName;
    }
}

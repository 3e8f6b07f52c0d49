/*
 * Five dispatch outcomes, each with a lowercase wireName from getWireName; SwitchMaps numbers them
 * 1 to 5 in declaration order.
 */
package tts;

public enum DispatchOutcome {
    DISPATCH("dispatched"),
    DEFER_NO_HOST("deferred_no_host"),
    DEFER_MANUAL_NAVIGATION("deferred_manual_navigation"),
    HOLD_PAUSED("held_paused"),
    DROP_INACTIVE("dropped_inactive");

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    /**
     * HOLD_PAUSED uses the same wire name, held_paused, as SegmentAction.HOLD_PAUSED.
     */
    private final String wireName;

    DispatchOutcome(String wireName) {
        this.wireName = wireName;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getWireName() {
        return this.wireName;
    }
}

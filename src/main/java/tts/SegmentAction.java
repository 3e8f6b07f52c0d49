/*
 * Three actions for a segment, each with a lowercase wireName: START sends "started", and the
 * other two send past-tense forms of their names.
 */
package tts;

public enum SegmentAction {
    START("started"),
    HOLD_PAUSED("held_paused"),
    DROP_STALE("dropped_stale");

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String wireName;

    SegmentAction(String wireName) {
        this.wireName = wireName;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getWireName() {
        return this.wireName;
    }
}

/*
 * Four stall reasons, with NONE declared first; SwitchMaps gives NONE the last case number.
 */
package tts;

public enum StallReason {
    NONE,
    SERVICE_DISCONNECTED,
    PLAYBACK_OUTPUT_STALLED,
    SYNTHESIS_STALLED;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

package tts;

public enum StallReason {
    NONE,
    SERVICE_DISCONNECTED,
    PLAYBACK_OUTPUT_STALLED,
    SYNTHESIS_STALLED;

    /**
     * Built once from values(); order matches declaration, with NONE first.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

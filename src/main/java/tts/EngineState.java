package tts;

public enum EngineState {
    READY,
    UNAVAILABLE,
    SUPERSEDED;

    /**
     * Built once from values() in declaration order: READY, UNAVAILABLE, SUPERSEDED.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

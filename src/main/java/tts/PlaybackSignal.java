package tts;

public enum PlaybackSignal {
    START,
    CHAPTER_END,
    KEEP_WAITING;

    /**
     * Built once from values() in declaration order.
     */
    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

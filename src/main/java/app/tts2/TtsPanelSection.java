package app.tts2;

public enum TtsPanelSection {
    VOICE,
    SPEED,
    TIMER,
    CHAPTER;

    /**
     * Built once from values(), so it follows declaration order. Reordering the constants reorders
     * entries.
     */
    private static final dt.a_2 entries = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return entries;
    }
}

package app.tts2;

public enum ReaderDestination {
    READER,
    HOME;

    /**
     * Built once from values() in declaration order. Reordering the constants changes entries.
     */
    private static final dt.a_2 entries = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return entries;
    }
}

package app.diagnostics2;

/**
 * Each type carries a fixed lowercase id from getId; entries lists constants in declaration order.
 */
public enum BibleType {
    BIBLE_INTERNATIONAL("bible_international"),
    BIBLE_CLASSIC("bible_classic"),
    TALNENIA("talnenia"),
    UNKNOWN("unknown");

    private static final dt.a_2 entries = bc.a_2.h(values());
    private final String id;

    BibleType(String str) {
        this.id = str;
    }

    public static dt.a_2 getEntries() {
        return entries;
    }

    public final String getId() {
        return this.id;
    }
}

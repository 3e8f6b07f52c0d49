package app.diagnostics2;

/**
 * getId gives each direction's lowercase id; entries keeps declaration order.
 */
public enum LinkDirection {
    SOURCE("source"),
    TARGET("target");

    private static final dt.a_2 entries = bc.a_2.h(values());
    private final String id;

    private LinkDirection(String str) {
        this.id = str;
    }

    public static dt.a_2 getEntries() {
        return entries;
    }

    public final String getId() {
        return this.id;
    }
}

package app.diagnostics2;

/**
 * Each constant keeps a fixed lowercase id; entries lists constants in declaration order.
 */
public enum ResolveMode {
    RESOLVE("resolve"),
    SIGN("sign"),
    NONE("none"),
    UNKNOWN("unknown");

    private static final dt.a_2 entries = bc.a_2.h(values());
    private final String id;

    ResolveMode(String str) {
        this.id = str;
    }

    public static dt.a_2 getEntries() {
        return entries;
    }

    public final String getId() {
        return this.id;
    }
}

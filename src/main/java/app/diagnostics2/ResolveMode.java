/*
 * Four resolve modes, each with a lowercase string id returned by getId; getEntries returns the
 * entries list built once from values().
 */
package app.diagnostics2;

public enum ResolveMode {
    RESOLVE("resolve"),
    SIGN("sign"),
    NONE("none"),
    UNKNOWN("unknown");

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String id;

    ResolveMode(String str) {
        this.id = str;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }

    public final String getId() {
        return this.id;
    }
}

/*
 * Two link directions, source and target, each with a lowercase string id; getEntries returns the
 * entries list built once.
 */
package app.diagnostics2;

public enum LinkDirection {
    SOURCE("source"),
    TARGET("target");

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String id;

    private LinkDirection(String str) {
        this.id = str;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }

    public final String getId() {
        return this.id;
    }
}

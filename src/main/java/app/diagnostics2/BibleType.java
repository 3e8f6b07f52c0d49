/*
 * Four Bible source types, each carrying a lowercase string id returned by getId; getEntries
 * returns the Kotlin entries list built once from values().
 */
package app.diagnostics2;

public enum BibleType {
    BIBLE_INTERNATIONAL("bible_international"),
    BIBLE_CLASSIC("bible_classic"),
    TALNENIA("talnenia"),
    UNKNOWN("unknown");

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String id;

    BibleType(String str) {
        this.id = str;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }

    public final String getId() {
        return this.id;
    }
}

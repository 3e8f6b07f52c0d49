/*
 * Two destinations, READER and HOME, whose entries list is built once at class load.
 */
package app.tts2;

public enum ReaderDestination {
    READER,
    HOME;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}

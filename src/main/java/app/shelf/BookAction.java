/*
 * Five shelf-book actions, with getEntries returning an EnumEntries view built once from values().
 */
package app.shelf;

public enum BookAction {
    SHOW_DELISTED,
    SHOW_TRIAL_NOT_SUPPORTED,
    SHOW_DOWNLOADING,
    DOWNLOAD,
    OPEN;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}

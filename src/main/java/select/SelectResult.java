/*
 * Four outcomes of a select attempt; getEntries returns entries built once from values().
 */
package select;

public enum SelectResult {
    SUCCESSFUL, REREGISTER, CANCELLED, ALREADY_SELECTED;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

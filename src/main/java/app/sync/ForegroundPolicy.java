/*
 * Three-valued policy enum; getEntries returns one list, built from values() when the class loads,
 * in declaration order.
 */
package app.sync;

public enum ForegroundPolicy {
    FALLBACK_TO_BACKGROUND,
    CANCEL_AND_STOP,
    EXECUTE_SYNC;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    ForegroundPolicy() {
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

}

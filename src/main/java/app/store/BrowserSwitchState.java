/*
 * Phases of a browser-switch payment. BrowserSwitchHandler moves the tracker from PREPARING to
 * AWAITING_RETURN.
 */
package app.store;

public enum BrowserSwitchState { PREPARING, AWAITING_RETURN, TOKENIZING, SUBMITTING, FINISHED;
    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}

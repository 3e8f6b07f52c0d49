/*
 * Four triggers with two fixed flags each: COLD_START and ENTER_FOREGROUND are automatic,
 * SYNC_SERVICE alone awaits an automatic run, and USER_REFRESH sets neither.
 */
package app.sync;

public enum SyncTrigger {
    COLD_START(true, false),
    ENTER_FOREGROUND(true, false),
    USER_REFRESH(false, false),
    SYNC_SERVICE(false, true);

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    private final boolean isAutomatic;
    /**
     * True only for SYNC_SERVICE; no constant sets both flags.
     */
    private final boolean awaitsAutomaticRun;

    SyncTrigger(boolean isAutomatic, boolean awaitsAutomaticRun) {
        this.isAutomatic = isAutomatic;
        this.awaitsAutomaticRun = awaitsAutomaticRun;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final boolean getAwaitsAutomaticRun() {
        return awaitsAutomaticRun;
    }

    public final boolean isAutomatic() {
        return isAutomatic;
    }
}

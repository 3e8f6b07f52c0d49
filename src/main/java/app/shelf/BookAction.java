package app.shelf;

/**
 * Constant order fixes ordinal(); reordering changes it for anything that relies on it.
 */
public enum BookAction {
    SHOW_DELISTED,
    SHOW_TRIAL_NOT_SUPPORTED,
    SHOW_DOWNLOADING,
    DOWNLOAD,
    OPEN;

    /**
     * Built once from values(), so getEntries returns the same object on every call.
     */
    private static final dt.a_2 entries = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return entries;
    }
}

package app.store;

/**
 * A button is either hidden, usable, or shown but disabled as unsupported.
 */
public enum ButtonVisibilityState {
    HIDDEN,
    ENABLED,
    DISABLED_NOT_SUPPORTED;
    private static final dt.a_2 entries = bc.a_2.h(values());
    public static dt.a_2 getEntries() {
        return entries;
    }
}

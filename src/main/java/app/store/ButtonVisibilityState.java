/*
 * Three display states for a button: hidden, enabled, or shown disabled because the action is not
 * supported.
 */
package app.store;

public enum ButtonVisibilityState {
    HIDDEN,
    ENABLED,
    DISABLED_NOT_SUPPORTED;
    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}

package app.gesture;

import app.enums.EnumEntries;
import app.utils.AppUtils;

public enum ModifierKey {
    Alt,
    Control,
    Meta,
    Shift;

    /**
     * Built once, so callers avoid the array copy values() makes.
     */
    private static final EnumEntries $ENTRIES = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

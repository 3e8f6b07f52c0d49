/*
 * Enumerates the two calendar systems, CHINESE and SYSTEM, and exposes them as an entries list
 * built once when the class loads.
 */
package app.quote2;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum CalendarSystem {
    CHINESE,
    SYSTEM;

    private static final EnumEntries entries;

    static {
        entries = AppUtils.enumEntries(CalendarSystem.values());
    }

    public static EnumEntries getEntries() {
        return CalendarSystem.entries;
    }
}

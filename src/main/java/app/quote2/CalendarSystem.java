package app.quote2;

import enums.EnumEntryList;
import app.utils.AppUtils;

/**
 * The calendar choices. The entry list is built once from values().
 */
public enum CalendarSystem {
    CHINESE,
    SYSTEM;

    private static final EnumEntryList entries;

    static {
        entries = AppUtils.enumEntries(CalendarSystem.values());
    }

    public static EnumEntryList getEntries() {
        return CalendarSystem.entries;
    }
}

/*
 * Three log levels; getEntries returns one list cached at class load.
 */
package app.diagnostics2;

import app.utils.AppUtils;

public enum LogLevel2 {
    DEBUG,
    INFO,
    WARN;

    private static final kotlin.enums.EnumEntries $ENTRIES = AppUtils.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

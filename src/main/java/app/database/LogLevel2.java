/*
 * Log levels whose priority runs from ALL at 0 up to NONE at 7, rising by one in declaration
 * order.
 */
package app.database;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum LogLevel2 {
    ALL(0),
    TRACE(1),
    DEBUG(2),
    INFO(3),
    WARN(4),
    ERROR(5),
    WTF(6),
    NONE(7);

    private static final EnumEntries $ENTRIES = AppUtils.enumEntries(values());
    private final int priority;

    LogLevel2(int priority) {
        this.priority = priority;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getPriority() {
        return this.priority;
    }
}

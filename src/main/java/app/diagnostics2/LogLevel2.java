package app.diagnostics2;

import app.utils.AppUtils;

/**
 * INFO is the level used when EventSink.logWithDefaults defaults it.
 */
public enum LogLevel2 {
    DEBUG,
    INFO,
    WARN;

    private static final dt.a_2 $ENTRIES = AppUtils.enumEntries(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

/*
 * Three kinds of diagnostics report; getEntries returns a list cached at class load.
 */
package app.diagnostics2;

import app.utils.AppUtils;

public enum ReportType {
    EVENT,
    PROBLEM,
    SNAPSHOT;

    private static final kotlin.enums.EnumEntries $ENTRIES = AppUtils.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

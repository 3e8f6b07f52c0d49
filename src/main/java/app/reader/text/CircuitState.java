/*
 * Lists the three states a CircuitBreaker can hold, with the entries list cached once at class
 * load.
 */
package app.reader.text;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum CircuitState {
    NORMAL,
    DEGRADED,
    DISABLED;

    private static final EnumEntries ENTRIES = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() { return ENTRIES; }
}

/*
 * Five reasons a speech request can fail; getEntries hands out one list built from values() at
 * class load.
 */
package speech;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum FailureReason {
    NETWORK,
    TIMEOUT,
    SERVER,
    DISABLED,
    LOGIN,
    ;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final /* synthetic */ EnumEntries $ENTRIES = AppUtils.enumEntries(values());
}

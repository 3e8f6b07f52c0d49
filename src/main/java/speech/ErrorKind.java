/*
 * Five categories of speech failure, with getEntries returning a list built once from values()
 * when the class loads.
 */
package speech;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum ErrorKind {
    NETWORK,
    BUSY,
    AUTH,
    REJECTED,
    SERVER,
    ;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final /* synthetic */ EnumEntries $ENTRIES = AppUtils.enumEntries(values());
}

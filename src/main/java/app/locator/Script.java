/*
 * Two script constants; getEntries returns a list cached from values() when the class loads.
 */
package app.locator;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum Script {
    SGREEK,
    SHEBREW;

    private static final EnumEntries<Script> ENTRIES = AppUtils.enumEntries(values());

    public static EnumEntries<Script> getEntries() {
        return ENTRIES;
    }
}

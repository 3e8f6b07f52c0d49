/*
 * Two refresh choices, Reload or Skip, listed by getEntries from a list built once when the enum
 * loads.
 */
package app.shelf2;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum RefreshAction {

    Reload,
    Skip;

    private static final EnumEntries<RefreshAction> entries$0 = AppUtils.enumEntries(RefreshAction.values());

    public static EnumEntries<RefreshAction> getEntries() {
        return entries$0;
    }
}

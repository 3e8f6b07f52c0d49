/*
 * Four shelf filters, all, category, trial and purchased; getEntries returns them as a list built
 * once.
 */
package app.shelf2;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum ShelfFilter {

    ALL,
    CATEGORY,
    TRIAL,
    PURCHASED;

    private static final EnumEntries<ShelfFilter> entries$0 = AppUtils.enumEntries(ShelfFilter.values());

    public static EnumEntries<ShelfFilter> getEntries() {
        return entries$0;
    }
}

/*
 * Three actions on a shelf item: remove it from the shelf, remove it from its group, or move it to
 * a folder.
 */
package app.shelf2;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum ShelfItemAction {

    REMOVE_FROM_SHELF,
    REMOVE_FROM_GROUP,
    MOVE_TO_FOLDER;

    private static final EnumEntries<ShelfItemAction> entries$0 = AppUtils.enumEntries(ShelfItemAction.values());

    public static EnumEntries<ShelfItemAction> getEntries() {
        return entries$0;
    }
}

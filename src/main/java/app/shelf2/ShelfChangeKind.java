/*
 * Three kinds of shelf change to show: something created, something moved, or none.
 */
package app.shelf2;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum ShelfChangeKind {
    SHOW_CREATED,
    SHOW_MOVED,
    NONE;

    private static final EnumEntries<ShelfChangeKind> entries$0 = AppUtils.enumEntries(ShelfChangeKind.values());

    public static EnumEntries<ShelfChangeKind> getEntries() {
        return entries$0;
    }
}

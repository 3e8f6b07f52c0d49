/*
 * Three outcomes of the move dialog: move confirmed, removal from the current place confirmed, or
 * canceled.
 */
package app.shelf2;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum MoveDialogResult {

    CONFIRMED_MOVE,
    CONFIRMED_REMOVE_FROM_CURRENT,
    CANCELED;

    private static final EnumEntries<MoveDialogResult> entries$0 = AppUtils.enumEntries(MoveDialogResult.values());

    public static EnumEntries<MoveDialogResult> getEntries() {
        return entries$0;
    }
}

/*
 * Two ways to leave edit mode, exiting it or keeping the selection; getEntries returns a list
 * built once when the enum loads.
 */
package app.shelf2;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum EditExitAction {


    EXIT_EDIT_MODE,
    KEEP_SELECTION;

    private static final EnumEntries<EditExitAction> entries$0 = AppUtils.enumEntries(EditExitAction.values());

    public static EnumEntries<EditExitAction> getEntries() {
        return entries$0;
    }
}

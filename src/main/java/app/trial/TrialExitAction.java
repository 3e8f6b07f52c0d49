/*
 * Three choices on leaving a trial: ignore, exit and auto-download, or exit and show a shelf hint.
 */
package app.trial;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum TrialExitAction {
    IGNORE,
    EXIT_AND_AUTO_DOWNLOAD,
    EXIT_AND_SHOW_SHELF_HINT;

    private static final EnumEntries<TrialExitAction> ENTRIES = AppUtils.enumEntries(values());

    public static EnumEntries<TrialExitAction> getEntries() {
        return ENTRIES;
    }
}

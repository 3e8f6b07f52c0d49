/*
 * Two trial-book actions: preparing the trial book and syncing bookshelf state. getEntries returns
 * a cached list.
 */
package app.trial;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum TrialBookAction {
    PREPARE_TRIAL_BOOK,
    SYNC_BOOKSHELF_STATE;

    private static final EnumEntries<TrialBookAction> ENTRIES = AppUtils.enumEntries(values());

    public static EnumEntries<TrialBookAction> getEntries() {
        return ENTRIES;
    }
}

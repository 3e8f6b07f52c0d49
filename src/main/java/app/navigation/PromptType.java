/*
 * Three prompt kinds: trial end, empty tip and book completed; the entries list is built once at
 * load.
 */
package app.navigation;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum PromptType {
    TRIAL_END,
    EMPTY_TIP,
    BOOK_COMPLETED;

    private static final EnumEntries entries = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}

/*
 * Lists three ways to handle a payment failure: log only, report an instant cancel, or report a
 * failure.
 */
package app.payment;

import app.utils.AppUtils;

public enum FailureAction {
    LOG_ONLY,
    REPORT_INSTANT_CANCEL,
    REPORT_FAILURE;

    private static final kotlin.enums.EnumEntries $ENTRIES = AppUtils.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

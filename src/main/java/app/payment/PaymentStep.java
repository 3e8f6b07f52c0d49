/*
 * Stages of a payment flow: preparing, card or Google Pay entry, confirming, then either finished
 * or preparation failed.
 */
package app.payment;

import app.utils.AppUtils;

public enum PaymentStep {
    PREPARING,
    CARD,
    GOOGLE_PAY,
    CONFIRMING,
    PREPARATION_FAILED,
    FINISHED;

    private static final kotlin.enums.EnumEntries $ENTRIES = AppUtils.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

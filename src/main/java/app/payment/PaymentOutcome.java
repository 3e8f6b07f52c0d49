/*
 * The three results a payment can end in; getEntries returns the list of constants cached when the
 * class loads.
 */
package app.payment;

import app.utils.AppUtils;

public enum PaymentOutcome {
    COMPLETED,
    CANCELED,
    FAILED;

    private static final kotlin.enums.EnumEntries $ENTRIES = AppUtils.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

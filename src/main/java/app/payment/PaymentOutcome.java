package app.payment;

import app.utils.AppUtils;

/**
 * Ordinals of these constants index the table in PaymentOutcomeMapping.
 */
public enum PaymentOutcome {
    COMPLETED,
    CANCELED,
    FAILED;

    private static final dt.a_2 $ENTRIES = AppUtils.enumEntries(values());

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }
}

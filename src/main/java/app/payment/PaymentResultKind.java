package app.payment;

import app.utils.AppUtils;

/**
 * How a payment attempt ended, as logged by the payment screens.
 */
public enum PaymentResultKind {
    COMPLETED,
    CANCELED,
    FAILED;

    private static final kotlin.enums.EnumEntries $ENTRIES = AppUtils.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}

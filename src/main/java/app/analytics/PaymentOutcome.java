/*
 * Lists seven payment outcomes, covering success, retryable and final failure, price change, empty
 * response, cancellation and pending, each mapped to a lowercase id.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PaymentOutcome {
    PAYMENT_SUCCESS("payment_success"),
    PAYMENT_FAILED_RETRY("payment_failed_retry"),
    PAYMENT_FAILED("payment_failed"),
    PRICE_CHANGED("price_changed"),
    EMPTY_RESPONSE("empty_response"),
    PAYMENT_CANCELLED("payment_cancelled"),
    PAYMENT_PENDING("payment_pending");

    /**
     * Cached list behind getEntries; it cannot be modified and keeps declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    PaymentOutcome(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}

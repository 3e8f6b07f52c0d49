/*
 * Distinguishes an initial request from an exchange, each constant carrying a lowercase id read by
 * getId; getEntries returns both in declaration order.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ExchangeMode {
    INITIAL("initial"),
    EXCHANGE("exchange");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    ExchangeMode(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}

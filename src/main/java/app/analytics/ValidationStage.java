/*
 * Three validation stages, purchase_validation, initial and coupon_selection, each stored as the
 * lowercase id getId returns; getEntries keeps declaration order, so initial is second.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ValidationStage {
    PURCHASE_VALIDATION("purchase_validation"),
    INITIAL("initial"),
    COUPON_SELECTION("coupon_selection");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    ValidationStage(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}

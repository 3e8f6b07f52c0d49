/*
 * Names three coupon operations, each declared with an index from 0 to 2. getEntries returns them
 * in declaration order.
 */
package app.ui.coupon;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CouponAction {
    GET_COUPON(0),
    COUPON_LIST(1),
    USE_COUPON(2);

    private static final EnumEntries<CouponAction> ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * The index is accepted here but kept in no field.
     */
    CouponAction(int action) {
    }

    public static EnumEntries<CouponAction> getEntries() {
        return ENTRIES;
    }
}

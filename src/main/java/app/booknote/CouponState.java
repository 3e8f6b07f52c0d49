/*
 * Lists the four coupon states and exposes them as an EnumEntries list built once from values().
 */
package app.booknote;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum CouponState {
    LOADING,
    AVAILABLE,
    APPLIED,
    FAILED;

    private static final EnumEntries<CouponState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<CouponState> getEntries() {
        return $ENTRIES;
    }
}

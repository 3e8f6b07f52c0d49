package app.booknote;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

/**
 * Ordinals come from this order. CouponStateSwitchMap reads them at load time.
 */
public enum CouponState {
    LOADING,
    AVAILABLE,
    APPLIED,
    FAILED;

    private static final EnumEntries<CouponState> $ENTRIES = AppUtils.enumEntries(values());

    public static EnumEntries<CouponState> getEntries() {
        return $ENTRIES;
    }
}

package app.coupon;

import app.utils.AppUtils;

import kotlin.enums.EnumEntries;

public enum CouponState {
    NOT_GET(0),
    CAN_USE(1),
    USED(2),
    EXPIRED(3),
    SOLD_OUT(4);

    private static final EnumEntries $ENTRIES = AppUtils.createEntries(values());
    /**
     * Stays mutable even though enum constants are shared singletons. setStatus changes the value
     * for every user of that constant, so getStatus may then differ from the constructor value.
     */
    private int status;

    CouponState(int status) {
        this.status = status;
    }

    public static final EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }
}

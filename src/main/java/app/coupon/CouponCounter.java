package app.coupon;

import app.serialization.SerializedWith;

@SerializedWith
public final class CouponCounter {
    public static final CouponCounterSerializer Companion = new CouponCounterSerializer();
    /**
     * Stays zero until assigned; serialized through the Companion's CouponCountEntitySerializer.
     */
    public int count;
}

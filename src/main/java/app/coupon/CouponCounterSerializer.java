package app.coupon;

import app.serialization.Codec;

public final class CouponCounterSerializer {
    public final Codec serializer() {
        return CouponCountEntitySerializer.instance;
    }
}

package app.coupon;

import app.serialization.Codec;

public final class CouponSerializer {
    public final Codec serializer() {
        return CouponEntitySerializer.instance;
    }
}

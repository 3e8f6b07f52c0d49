/*
 * Serializable coupon record holding a code, an id, start and end times, a discount, an item list
 * and usage counts, with a companion that returns its codec.
 */
package app.coupon;

import app.alipay.ReaderUtilsKt;

import app.serialization.SerializedWith;

import app.tts2.ProviderFunction;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;

@SerializedWith
public final class Coupon {
    public static final CouponSerializer Companion = new CouponSerializer();
    /**
     * There are nine slots, as many as the fields; only slot 8 is filled, and the other slots stay
     * null.
     */
    public static final Lazy[] childSerializers;
    public String code;
    public long couponId;
    public long endTime;
    public float discount;
    public ArrayList items;
    public long startTime;
    public int stateStatus;
    public int usageLimit;
    public int usedCount;

    static {
        // Only the list field needs a lazily created serializer
        Lazy[] serializers = new Lazy[9];
        // PUBLICATION mode lets several threads run the ProviderFunction at the same time, but
        // only the first value published is kept.
        serializers[8] = ReaderUtilsKt.createLazy(LazyThreadSafetyMode.PUBLICATION, new ProviderFunction(18));
        childSerializers = serializers;
    }
}

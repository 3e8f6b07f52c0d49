/*
 * Function0 whose invoke returns either Unit or a freshly built ArrayListSerializer, with the
 * choice fixed by the arity given at construction.
 */
package app.util9;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.StringSerializer;

import com.pelnetec.talnenia.entity.coupon.CouponEntity;
import com.pelnetec.talnenia.entity.store.ProductDetailEntity;

import entity.store.serializers.AccountedProductsEntitySerializer;
import entity.store.serializers.ActivityEntitySerializer;
import entity.store.serializers.AttributeValueEntitySerializer;
import entity.store.serializers.AuthorEntitySerializer;
import entity.store.serializers.CartProductEntitySerializer;
import entity.store.serializers.FileEntitySerializer;
import entity.store.serializers.LinkedPurchasedProductEntity;
import entity.store.serializers.ProductAttributeEntitySerializer;
import entity.store.serializers.ProductDetailEntitySerializer;
import entity.store.serializers.TrialTocNodeEntitySerializer;

/**
 * One Function0 class serving many values; arity selects the value returned. Any unlisted arity
 * falls to the default branch. Arities 0 to 4, which nothing builds, are in ProxyLambdaPending.
 */
public final class ProxyLambda implements Function0 {
    /**
     * Read on every invoke, so a given instance always yields the same kind of result.
     */
    public final int arity;
    
    public ProxyLambda(int arity) {
        this.arity = arity;
    }

    @Override
    public Object invoke() {
        // Each call constructs a new ArrayListSerializer, so two invokes on one instance return
        // distinct but equivalent objects. Wrap the call in a lazy to build it only once.
        switch (arity) {
    case 1:
        // Arity 1 is the only case that returns no serializer.
        return Unit.INSTANCE;
    case 5:
        // Cases 5 to 28 each wrap one element serializer in an ArrayListSerializer. Several serializers repeat
        // across indexes, so the index alone selects the entry.
        return new ArrayListSerializer(CouponEntity.Companion.serializer());
    case 6:
        // Element serializers shared across indexes: cart products at 6 and 19, attribute values
        // at 7 and 23, activities at 13 and 16. Each index must be edited separately.
        return new ArrayListSerializer(CartProductEntitySerializer.INSTANCE);
    case 7:
        return new ArrayListSerializer(AttributeValueEntitySerializer.INSTANCE);
    case 8:
        // Coupons recur at 5, 8 and 17 and again in the default branch.
        return new ArrayListSerializer(CouponEntity.Companion.serializer());
    case 9:
        // Trial table-of-contents nodes recur at 9, 11, 18 and 28.
        return new ArrayListSerializer(TrialTocNodeEntitySerializer.INSTANCE);
    case 10:
        return new ArrayListSerializer(AuthorEntitySerializer.INSTANCE);
    case 11:
        return new ArrayListSerializer(TrialTocNodeEntitySerializer.INSTANCE);
    case 12:
        // These element serializers are kotlinx built-ins: 12 gives a list of longs and 14 a list
        // of strings.
        return new ArrayListSerializer(LongSerializer.INSTANCE);
    case 13:
        return new ArrayListSerializer(ActivityEntitySerializer.INSTANCE);
    case 14:
        return new ArrayListSerializer(StringSerializer.INSTANCE);
    case 15:
        // Linked purchased products recur at 15, 25 and 27, reached through the companion rather
        // than an INSTANCE field.
        return new ArrayListSerializer(LinkedPurchasedProductEntity.Companion.serializer());
    case 16:
        return new ArrayListSerializer(ActivityEntitySerializer.INSTANCE);
    case 17:
        return new ArrayListSerializer(CouponEntity.Companion.serializer());
    case 18:
        return new ArrayListSerializer(TrialTocNodeEntitySerializer.INSTANCE);
    case 19:
        return new ArrayListSerializer(CartProductEntitySerializer.INSTANCE);
    case 20:
        // A promotion's products (Chapter.children), read as the product details the promotion screen lists.
        return new ArrayListSerializer(ProductDetailEntity.Companion.serializer());
    case 21:
        return new ArrayListSerializer(FileEntitySerializer.INSTANCE);
    case 22:
        // Uses ProductDetailEntitySerializer.INSTANCE directly, whereas case 20 goes through
        // ProductDetailEntity.Companion.
        return new ArrayListSerializer(ProductDetailEntitySerializer.INSTANCE);
    case 23:
        return new ArrayListSerializer(AttributeValueEntitySerializer.INSTANCE);
    case 24:
        return new ArrayListSerializer(ProductAttributeEntitySerializer.INSTANCE);
    case 25:
        return new ArrayListSerializer(LinkedPurchasedProductEntity.Companion.serializer());
    case 26:
        return new ArrayListSerializer(AccountedProductsEntitySerializer.INSTANCE);
    case 27:
        return new ArrayListSerializer(LinkedPurchasedProductEntity.Companion.serializer());
    case 28:
        return new ArrayListSerializer(TrialTocNodeEntitySerializer.INSTANCE);
    default:
        // Arities 0, 2, 3 and 4, negative values and anything above 28 land here; for example,
        // arity 3 yields a coupon list serializer.
        return new ArrayListSerializer(CouponEntity.Companion.serializer());
        }
    }
}

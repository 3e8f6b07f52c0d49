package app.util9;

import com.stripe.android.ui.core.elements.autocomplete.model.AddressComponent;
import com.stripe.android.ui.core.elements.autocomplete.model.Place;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.chromium.support_lib_boundary.ProxyControllerBoundaryInterface;

import app.coupon.CouponEntitySerializer;

import entity.store.serializers.AccountedProductsEntitySerializer;
import entity.store.serializers.ActivityEntitySerializer;
import entity.store.serializers.AttributeValueEntitySerializer;
import entity.store.serializers.AuthorEntitySerializer;
import entity.store.serializers.CartProductEntitySerializer;
import entity.store.serializers.FileEntitySerializer;
import entity.store.serializers.LinkedPurchasedProductEntitySerializer;
import entity.store.serializers.ProductAttributeEntitySerializer;
import entity.store.serializers.ProductDetailEntitySerializer;
import entity.store.serializers.TrialTocNodeEntitySerializer;

/**
 * One Function0 class serving many values; arity selects the value returned. Any unlisted arity
 * falls to the default branch.
 */
public final class ProxyLambda implements Function0 {
    public final int arity;
    
    public ProxyLambda(int arity) {
        this.arity = arity;
    }

    @Override
    public Object invoke() {
        switch (arity) {
    case 0:
        if (p7.b_2.a("PROXY_OVERRIDE")) {
            if (!p7.b_2.a("PROXY_OVERRIDE")) {
                throw new UnsupportedOperationException("Proxy override not supported");
            }
            p.a_2 executor = new p.a_2(1);
            bd.a_2 listener = new bd.a_2(5);
            if (!q7.k_2.b.b()) {
                throw q7.k_2.a();
            }
            ip.q_2 controller = p7.b_2.a;
            // The proxy controller is fetched once and cached in controller.b for later calls.
            if ((ProxyControllerBoundaryInterface) controller.b == null) {
                controller.b = q7.m.a.getProxyController();
            }
            ((ProxyControllerBoundaryInterface) controller.b).clearProxyOverride(listener, executor);
        }
        // Returns Unit whether or not the override was cleared.
        return Unit.INSTANCE;
    case 1:
        return Unit.INSTANCE;
    case 2: {
        // Reading the field forces its class to initialize; the call itself always returns null.
        g1.e0_2 instance = s6.a_2.a;
        return null;
    }
    case 3:
        return AddressComponent.a();
    case 4:
        return Place.a();
    case 5:
        // Cases 5 to 28 each wrap one element serializer in px.d_2. Several serializers repeat
        // across indexes, so the index alone selects the entry.
        return new px.d_2(CouponEntitySerializer.INSTANCE, 0);
    case 6:
        return new px.d_2(CartProductEntitySerializer.INSTANCE, 0);
    case 7:
        return new px.d_2(AttributeValueEntitySerializer.INSTANCE, 0);
    case 8:
        return new px.d_2(CouponEntitySerializer.INSTANCE, 0);
    case 9:
        return new px.d_2(TrialTocNodeEntitySerializer.INSTANCE, 0);
    case 10:
        return new px.d_2(AuthorEntitySerializer.INSTANCE, 0);
    case 11:
        return new px.d_2(TrialTocNodeEntitySerializer.INSTANCE, 0);
    case 12:
        return new px.d_2(px.r0_2.a, 0);
    case 13:
        return new px.d_2(ActivityEntitySerializer.INSTANCE, 0);
    case 14:
        return new px.d_2(px.r1_2.a, 0);
    case 15:
        return new px.d_2(LinkedPurchasedProductEntitySerializer.INSTANCE, 0);
    case 16:
        return new px.d_2(ActivityEntitySerializer.INSTANCE, 0);
    case 17:
        return new px.d_2(CouponEntitySerializer.INSTANCE, 0);
    case 18:
        return new px.d_2(TrialTocNodeEntitySerializer.INSTANCE, 0);
    case 19:
        return new px.d_2(CartProductEntitySerializer.INSTANCE, 0);
    case 20:
        return new px.d_2(LinkedPurchasedProductEntitySerializer.INSTANCE, 0);
    case 21:
        return new px.d_2(FileEntitySerializer.INSTANCE, 0);
    case 22:
        return new px.d_2(ProductDetailEntitySerializer.INSTANCE, 0);
    case 23:
        return new px.d_2(AttributeValueEntitySerializer.INSTANCE, 0);
    case 24:
        return new px.d_2(ProductAttributeEntitySerializer.INSTANCE, 0);
    case 25:
        return new px.d_2(LinkedPurchasedProductEntitySerializer.INSTANCE, 0);
    case 26:
        return new px.d_2(AccountedProductsEntitySerializer.INSTANCE, 0);
    case 27:
        return new px.d_2(LinkedPurchasedProductEntitySerializer.INSTANCE, 0);
    case 28:
        return new px.d_2(TrialTocNodeEntitySerializer.INSTANCE, 0);
    default:
        // Any other index, including negative ones, yields the coupon wrapper, the same as cases
        // 5, 8 and 17.
        return new px.d_2(CouponEntitySerializer.INSTANCE, 0);
        }
    }
}

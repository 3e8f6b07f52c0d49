/*
 * Maps the stored ProductType to a Body value on each invoke.
 */
package app.util9;

import app.analytics.Body;
import entity.store.serializers.ProductType;
import kotlin.jvm.functions.Function0;

public final class GlobalTtsOverlay implements Function0 {
    public final int variant;
    public final ProductType type;

    public GlobalTtsOverlay(ProductType type, int variant) {
        this.variant = variant;
        this.type = type;
    }

    @Override
    public Object invoke() {
        switch (variant) {
            case 0:
                // This check is needed before the enum switch, which throws NullPointerException
                // on null; only variant 0 ever yields UNKNOWN.
                if (this.type == null) {
                    return Body.UNKNOWN;
                }
                switch (this.type) {
                    case ACTIVITY:
                        return Body.ACTIVITY;
                    default:
                        return Body.PRODUCT;
                }
            default:
                // Here null and every non-ACTIVITY type give PRODUCT; == on a null type is simply
                // false, so no exception is thrown.
                return this.type == ProductType.ACTIVITY ? Body.ACTIVITY : Body.PRODUCT;
        }
    }
}

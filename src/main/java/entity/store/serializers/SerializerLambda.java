package entity.store.serializers;

import kotlin.jvm.functions.Function0;

/**
 * The lazily made list serializers of the serializable classes in this package; index picks which
 * one. The first commit's LazyProviderFactory builds them (same indexes: 0-5 ProductDetail,
 * 6 Pagination's items, 7-11 Product, 13 Review's list, 14 Shelf).
 */
public final class SerializerLambda implements Function0 {
    public final int index;

    public SerializerLambda(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        return new LazyProviderFactory(this.index).invoke();
    }
}

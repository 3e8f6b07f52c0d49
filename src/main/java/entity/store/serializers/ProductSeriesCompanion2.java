/*
 * Returns the CategoryEntitySerializer singleton; Publisher exposes it as its Companion.
 */
package entity.store.serializers;

public final class ProductSeriesCompanion2 {
    public final kotlinx.serialization.KSerializer serializer() {
        return CategoryEntitySerializer.INSTANCE;
    }
}

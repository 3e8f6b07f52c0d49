package entity.store.serializers;

/**
 * Returns the ProductFilterSerializer singleton from every call.
 */
public final class ProductDetailCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return ProductFilterSerializer.INSTANCE;
    }
}

package entity.store.serializers;

/**
 * Returns the AccountedProductsEntitySerializer singleton; ProductInfo exposes it as its
 * Companion.
 */
public final class ProductCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return AccountedProductsEntitySerializer.INSTANCE;
    }
}

package entity.store.serializers;

/**
 * Returns the CartProductEntitySerializer singleton from every call.
 */
public final class ProductCompanion2 {
    public final kotlinx.serialization.KSerializer serializer() {
        return CartProductEntitySerializer.INSTANCE;
    }
}

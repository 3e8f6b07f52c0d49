package entity.store.serializers;

/**
 * Returns the ProductAttributeEntitySerializer singleton; Category exposes it as its Companion.
 */
public final class ReleaseCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return ProductAttributeEntitySerializer.INSTANCE;
    }
}

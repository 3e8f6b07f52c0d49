/*
 * Returns the ProductCountEntitySerializer singleton; Stats exposes it as its Companion.
 */
package entity.store.serializers;

public final class ProgressCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return ProductCountEntitySerializer.INSTANCE;
    }
}

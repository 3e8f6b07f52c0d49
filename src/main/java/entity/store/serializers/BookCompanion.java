/*
 * Returns the ResourceDetailEntitySerializer singleton; Product exposes it as its Companion.
 */
package entity.store.serializers;

public final class BookCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return ResourceDetailEntitySerializer.INSTANCE;
    }
}

/*
 * Returns the ResourceAttributeEntitySerializer singleton from every call.
 */
package entity.store.serializers;

public final class StatsCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return ResourceAttributeEntitySerializer.INSTANCE;
    }
}

/*
 * Returns the ProductActivitySerializer singleton typed for Chapter, which holds this as its
 * Companion.
 */
package entity.store.serializers;

public final class SeriesCompanion2 {
    public final kotlinx.serialization.KSerializer<Chapter> serializer() {
        return ProductActivitySerializer.INSTANCE;
    }
}

/*
 * Returns the PublisherDetailsEntitySerializer singleton; Reader2 exposes it as its Companion.
 */
package entity.store.serializers;

public final class FormatCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return PublisherDetailsEntitySerializer.INSTANCE;
    }
}

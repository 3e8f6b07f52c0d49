/*
 * Returns the AttributeValueEntitySerializer singleton; Language exposes it as its Companion.
 */
package entity.store.serializers;

public final class SubjectCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return AttributeValueEntitySerializer.INSTANCE;
    }
}

/*
 * Returns the ActivityEntitySerializer singleton; Cover exposes it as its Companion.
 */
package entity.store.serializers;

public final class CreditCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return ActivityEntitySerializer.INSTANCE;
    }
}

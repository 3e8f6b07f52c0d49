/*
 * Returns the TrialTocNodeEntitySerializer singleton; Shelf exposes it as its Companion.
 */
package entity.store.serializers;

public final class ProgressCompanion2 {
    public final kotlinx.serialization.KSerializer serializer() {
        return TrialTocNodeEntitySerializer.INSTANCE;
    }
}

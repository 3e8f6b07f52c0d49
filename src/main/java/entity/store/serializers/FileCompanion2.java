package entity.store.serializers;

public final class FileCompanion2 {
    public final kotlinx.serialization.KSerializer serializer() {
        // Held as Rating.Companion; returns the static INSTANCE field each call.
        return PriceDOSerializer.INSTANCE;
    }
}

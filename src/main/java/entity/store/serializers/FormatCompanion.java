package entity.store.serializers;

public final class FormatCompanion {
    public final lx.b_2 serializer() {
        // Held as Reader2.Companion; returns the static INSTANCE field each call.
        return PublisherDetailsEntitySerializer.INSTANCE;
    }
}

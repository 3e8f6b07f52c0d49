package entity.store.serializers;

public final class ProgressCompanion {
    public final lx.b_2 serializer() {
        // Held as Stats.Companion; returns the static INSTANCE field each call.
        return ProductCountEntitySerializer.INSTANCE;
    }
}

package entity.store.serializers;

public final class ReleaseCompanion {
    public final lx.b_2 serializer() {
        // Held as Category.Companion; returns the static INSTANCE field each call.
        return ProductAttributeEntitySerializer.INSTANCE;
    }
}

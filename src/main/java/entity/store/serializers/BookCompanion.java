package entity.store.serializers;

public final class BookCompanion {
    public final lx.b_2 serializer() {
        // Held as Product.Companion; returns the static INSTANCE field each call.
        return ResourceDetailEntitySerializer.INSTANCE;
    }
}

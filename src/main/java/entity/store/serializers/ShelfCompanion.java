package entity.store.serializers;

public final class ShelfCompanion {
    public final lx.b_2 serializer() {
        // Held as Book.Companion; returns the static INSTANCE field each call.
        return ProductDetailEntitySerializer.INSTANCE;
    }
}

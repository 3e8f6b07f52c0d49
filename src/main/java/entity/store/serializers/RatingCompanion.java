package entity.store.serializers;

public final class RatingCompanion {
    public final lx.b_2 serializer() {
        // Held as Pagination.Companion; returns the static INSTANCE field each call.
        return ProductPageListSerializer.INSTANCE;
    }
}

package entity.store.serializers;

public final class ProductSeriesCompanion2 {
    public final lx.b_2 serializer() {
        // Held as Publisher.Companion; returns the static INSTANCE field each call.
        return CategoryEntitySerializer.INSTANCE;
    }
}

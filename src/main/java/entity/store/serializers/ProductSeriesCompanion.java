package entity.store.serializers;

public final class ProductSeriesCompanion {
    /**
     * Returns the static INSTANCE field; no serializer is created per call.
     */
    public final lx.b_2 serializer() {
        return OrderProductEntitySerializer.INSTANCE;
    }
}

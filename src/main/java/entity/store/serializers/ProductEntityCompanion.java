package entity.store.serializers;

public final class ProductEntityCompanion {
    /**
     * Returns the same static INSTANCE on each call.
     */
    public final lx.b_2 serializer() {
        return ProductEntitySerializer.INSTANCE;
    }
}

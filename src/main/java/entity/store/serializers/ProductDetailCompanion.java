package entity.store.serializers;

public final class ProductDetailCompanion {
    /**
     * Returns the static INSTANCE field; nothing is allocated per call.
     */
    public final lx.b_2 serializer() {
        return ProductFilterSerializer.INSTANCE;
    }
}

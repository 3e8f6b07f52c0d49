package entity.store.serializers;

public final class ProductCompanion {
    /**
     * Held as ProductInfo.Companion; hands back the static INSTANCE field each call.
     */
    public final lx.b_2 serializer() {
        return AccountedProductsEntitySerializer.INSTANCE;
    }
}

package entity.store.serializers;

public final class CartPublisherEntityCompanion {
    /**
     * Returns the same static INSTANCE on each call.
     */
    public final lx.b_2 serializer() {
        return CartPublisherEntitySerializer.INSTANCE;
    }
}

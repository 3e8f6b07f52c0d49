package entity.store.serializers;

public final class ShelfCompanion2 {
    public final lx.b_2 serializer() {
        // Returns the static INSTANCE field; no new serializer per call.
        return LinkedPurchasedProductEntitySerializer.INSTANCE;
    }
}

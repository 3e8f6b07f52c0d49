package entity.store.serializers;

public final class PublisherCompanion {
    /**
     * Returns the static INSTANCE field; no new serializer per call.
     */
    public final lx.b_2 serializer() {
        return PaymentAmountEntitySerializer.INSTANCE;
    }
}

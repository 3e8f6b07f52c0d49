package entity.store.serializers;

public final class ReaderStateCompanion {
    /**
     * Returns OrderPaymentStatusEntitySerializer.INSTANCE; TaggedValue uses this class as its
     * Companion.
     */
    public final lx.b_2 serializer() {
        return OrderPaymentStatusEntitySerializer.INSTANCE;
    }
}

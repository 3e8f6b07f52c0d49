/*
 * Returns the shared OrderPaymentStatusEntitySerializer instance, which TaggedValue exposes
 * through its Companion.
 */
package entity.store.serializers;

public final class ReaderStateCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return OrderPaymentStatusEntitySerializer.INSTANCE;
    }
}

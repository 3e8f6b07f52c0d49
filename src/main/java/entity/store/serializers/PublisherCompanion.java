/*
 * Delegates to PaymentAmountEntity's Companion and returns the serializer it gives.
 */
package entity.store.serializers;

public final class PublisherCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return com.pelnetec.talnenia.entity.store.PaymentAmountEntity.Companion.serializer();
    }
}

/*
 * Delegates to OrderProductEntity's Companion and returns whatever serializer it gives.
 */
package entity.store.serializers;

public final class ProductSeriesCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return com.pelnetec.talnenia.entity.store.OrderProductEntity.Companion.serializer();
    }
}

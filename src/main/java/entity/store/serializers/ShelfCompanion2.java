/*
 * Returns the LinkedPurchasedProductEntitySerializer singleton from every call.
 */
package entity.store.serializers;

public final class ShelfCompanion2 {
    public final kotlinx.serialization.KSerializer serializer() {
        return LinkedPurchasedProductEntitySerializer.INSTANCE;
    }
}

/*
 * Hands out the CartPublisherEntity serializer by delegating to that entity's own companion.
 */
package entity.store.serializers;

public final class CartPublisherEntityCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return com.pelnetec.talnenia.entity.store.CartPublisherEntity.Companion.serializer();
    }
}

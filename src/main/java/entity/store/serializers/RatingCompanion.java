package entity.store.serializers;

/**
 * Returns the ProductPageListSerializer singleton typed for Pagination, which holds this as its
 * Companion.
 */
public final class RatingCompanion {
    public final kotlinx.serialization.KSerializer<Pagination> serializer() {
        return ProductPageListSerializer.INSTANCE;
    }
}

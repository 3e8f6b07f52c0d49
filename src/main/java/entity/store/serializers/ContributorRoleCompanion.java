/*
 * Returns the SuggestProductListSerializer singleton typed for Review, which holds this as its
 * Companion.
 */
package entity.store.serializers;

public final class ContributorRoleCompanion {
    public final kotlinx.serialization.KSerializer<Review> serializer() {
        return SuggestProductListSerializer.INSTANCE;
    }
}

package entity.store.serializers;

public final class ContributorCompanion2 {
    public final kotlinx.serialization.KSerializer serializer() {
        // Held as Series.Companion; returns the static INSTANCE field each call.
        return FavoriteBookSerializer.INSTANCE;
    }
}

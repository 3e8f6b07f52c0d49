package entity.store.serializers;

public final class ContributorCompanion2 {
    public final lx.b_2 serializer() {
        // Held as Series.Companion; returns the static INSTANCE field each call.
        return FavoriteBookSerializer.INSTANCE;
    }
}

package entity.store.serializers;

public final class ContributorCompanion2 {
    public final kotlinx.serialization.KSerializer serializer() {
        // Held as Series.Companion; returns the one FavoriteBookEntity serializer each call.
        return com.pelnetec.talnenia.entity.store.FavoriteBookEntity.Companion.serializer();
    }
}

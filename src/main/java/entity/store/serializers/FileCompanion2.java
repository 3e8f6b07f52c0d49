package entity.store.serializers;

public final class FileCompanion2 {
    public final kotlinx.serialization.KSerializer serializer() {
        // Held as Rating.Companion; returns the one RatingEntity serializer each call.
        return com.pelnetec.talnenia.entity.store.RatingEntity.Companion.serializer();
    }
}

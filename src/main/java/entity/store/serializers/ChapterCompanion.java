package entity.store.serializers;

public final class ChapterCompanion {
    public final lx.b_2 serializer() {
        // Held as Counter.Companion; returns the static INSTANCE field each call.
        return FavoriteCountEntitySerializer.INSTANCE;
    }
}

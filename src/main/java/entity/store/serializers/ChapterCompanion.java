package entity.store.serializers;

/**
 * Returns the FavoriteCountEntitySerializer singleton; Counter exposes it as its Companion.
 */
public final class ChapterCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return FavoriteCountEntitySerializer.INSTANCE;
    }
}

package app.shelf.entity;

/**
 * Always returns the single ShelfSyncResponseSerializer instance.
 */
public final class PlaceholderSpan {
    
    public final kotlinx.serialization.KSerializer serializer() {
        return ShelfSyncResponseSerializer.INSTANCE;
    }

}

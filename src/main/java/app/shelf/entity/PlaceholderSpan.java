package app.shelf.entity;

/**
 * Always returns the single ShelfSyncResponseSerializer instance.
 */
public final class PlaceholderSpan {
    
    public final lx.b_2 serializer() {
        return ShelfSyncResponseSerializer.INSTANCE;
    }

}

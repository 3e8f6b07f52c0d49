package app.shelf.entity;

/**
 * Always returns the single ShelfResourceStateEntitySerializer instance.
 */
public final class SpanSpec {
    
    public final lx.b_2 serializer() {
        return ShelfResourceStateEntitySerializer.INSTANCE;
    }
}

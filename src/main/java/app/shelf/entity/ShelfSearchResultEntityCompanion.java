package app.shelf.entity;

/**
 * Always returns the single ShelfSearchResultEntitySerializer instance.
 */
public final class ShelfSearchResultEntityCompanion {
    
    public final lx.b_2 serializer() {
        return ShelfSearchResultEntitySerializer.INSTANCE;
    }
}

package app.shelf.entity;

/**
 * Always returns the single ShelfMutationResponseSerializer instance.
 */
public final class AppContainer {
    
    public final lx.b_2 serializer() {
        return ShelfMutationResponseSerializer.INSTANCE;
    }
}

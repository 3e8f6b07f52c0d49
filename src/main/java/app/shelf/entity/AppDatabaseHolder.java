package app.shelf.entity;

/**
 * Always returns the single ReadProgressEntitySerializer instance.
 */
public final class AppDatabaseHolder {
    
    public final lx.b_2 serializer() {
        return ReadProgressEntitySerializer.INSTANCE;
    }
}

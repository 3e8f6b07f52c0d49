package app.shelf.entity;

/**
 * Always returns the single SyncProgressEntitySerializer instance.
 */
public final class SyncProgressEntityCompanion {
    
    public final lx.b_2 serializer() {
        return SyncProgressEntitySerializer.INSTANCE;
    }
}

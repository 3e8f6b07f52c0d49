package app.shelf.entity;

/**
 * Always returns the single ShelfArchiveEntitySerializer instance.
 */
public final class PendingLinkHolder {
    
    public final lx.b_2 serializer() {
        return ShelfArchiveEntitySerializer.INSTANCE;
    }

}

/*
 * Companion whose serializer() returns the ShelfArchiveEntitySerializer singleton on every call.
 */
package app.shelf.entity;

public final class PendingLinkHolder {
    
    public final kotlinx.serialization.KSerializer serializer() {
        return ShelfArchiveEntitySerializer.INSTANCE;
    }

}

/*
 * Companion whose serializer() returns the ShelfResourceStateEntitySerializer singleton;
 * ReaderSettings holds one.
 */
package app.shelf.entity;

public final class SpanSpec {
    
    public final kotlinx.serialization.KSerializer serializer() {
        return ShelfResourceStateEntitySerializer.INSTANCE;
    }
}

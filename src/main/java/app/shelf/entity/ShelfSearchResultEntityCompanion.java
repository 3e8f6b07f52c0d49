/*
 * Companion whose serializer() returns the ShelfSearchResultEntitySerializer singleton on every
 * call.
 */
package app.shelf.entity;

public final class ShelfSearchResultEntityCompanion {
    
    public final kotlinx.serialization.KSerializer serializer() {
        return ShelfSearchResultEntitySerializer.INSTANCE;
    }
}

/*
 * Companion whose serializer() returns the ShelfMutationResponseSerializer singleton; BookmarkList
 * holds one as its Companion.
 */
package app.shelf.entity;

public final class AppContainer {
    
    public final kotlinx.serialization.KSerializer serializer() {
        return ShelfMutationResponseSerializer.INSTANCE;
    }
}

/*
 * Companion whose serializer() returns the ShelfBookEntitySerializer singleton; ChapterInfo holds
 * one as its Companion.
 */
package app.shelf.entity;

public final class ChapterSerializerCompanion {
    
    public final kotlinx.serialization.KSerializer serializer() {
        return ShelfBookEntitySerializer.INSTANCE;
    }

}

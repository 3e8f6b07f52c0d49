/*
 * Companion whose serializer() returns the CategorySectionEntitySerializer singleton on every
 * call.
 */
package app.shelf.entity;

public final class BookProgressSerializerCompanion {
    
    public final kotlinx.serialization.KSerializer serializer() {
        return CategorySectionEntitySerializer.INSTANCE;
    }
}

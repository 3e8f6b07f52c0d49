package app.shelf.entity;

/**
 * Always returns the single CategorySectionEntitySerializer instance.
 */
public final class BookProgressSerializerCompanion {
    
    public final lx.b_2 serializer() {
        return CategorySectionEntitySerializer.INSTANCE;
    }
}

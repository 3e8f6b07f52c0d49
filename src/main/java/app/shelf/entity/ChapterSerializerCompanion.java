package app.shelf.entity;

/**
 * Always returns the single ShelfBookEntitySerializer instance.
 */
public final class ChapterSerializerCompanion {
    
    public final lx.b_2 serializer() {
        return ShelfBookEntitySerializer.INSTANCE;
    }

}

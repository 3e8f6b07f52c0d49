package app.shelf.entity;

/**
 * Always returns the single CloudArchiveEntitySerializer instance.
 */
public final class ChapterSerializerCompanion2 {
    
    public final lx.b_2 serializer() {
        return CloudArchiveEntitySerializer.INSTANCE;
    }

}

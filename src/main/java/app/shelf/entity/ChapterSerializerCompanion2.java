/*
 * Companion whose serializer() returns the CloudArchiveEntitySerializer singleton on every call.
 */
package app.shelf.entity;

public final class ChapterSerializerCompanion2 {
    
    public final kotlinx.serialization.KSerializer serializer() {
        return CloudArchiveEntitySerializer.INSTANCE;
    }

}

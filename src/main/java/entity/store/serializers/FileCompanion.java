/*
 * Returns the EditorDetailsEntitySerializer singleton; File2 exposes it as its Companion.
 */
package entity.store.serializers;

public final class FileCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return EditorDetailsEntitySerializer.INSTANCE;
    }
}

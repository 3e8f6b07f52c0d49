/*
 * Returns the FileEntitySerializer singleton from every call.
 */
package entity.store.serializers;

public final class LanguageCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return FileEntitySerializer.INSTANCE;
    }
}

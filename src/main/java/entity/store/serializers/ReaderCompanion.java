package entity.store.serializers;

/**
 * Returns the AuthorEntitySerializer singleton; Progress exposes it as its Companion.
 */
public final class ReaderCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return AuthorEntitySerializer.INSTANCE;
    }
}

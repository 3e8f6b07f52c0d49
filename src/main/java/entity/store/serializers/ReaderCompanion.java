package entity.store.serializers;

public final class ReaderCompanion {
    public final lx.b_2 serializer() {
        // Held as Progress.Companion; returns the static INSTANCE field each call.
        return AuthorEntitySerializer.INSTANCE;
    }
}

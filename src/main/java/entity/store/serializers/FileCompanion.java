package entity.store.serializers;

public final class FileCompanion {
    /**
     * Held as File2.Companion; returns the static INSTANCE field each call.
     */
    public final lx.b_2 serializer() {
        return EditorDetailsEntitySerializer.INSTANCE;
    }
}

package entity.store.serializers;

public final class SubjectCompanion {
    public final lx.b_2 serializer() {
        // Held as Language.Companion; returns the static INSTANCE field each call.
        return AttributeValueEntitySerializer.INSTANCE;
    }
}

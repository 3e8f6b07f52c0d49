package entity.store.serializers;

public final class CreditCompanion {
    public final lx.b_2 serializer() {
        // Held as Cover.Companion; returns the static INSTANCE field on every call.
        return ActivityEntitySerializer.INSTANCE;
    }
}

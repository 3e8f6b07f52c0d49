package entity.store.serializers;

public final class CategoryCompanion {
    public final lx.b_2 serializer() {
        // Held as Credit.Companion; Credit's constructor reads this serializer's descriptor too.
        return ShareChannelLinkSerializer.INSTANCE;
    }
}

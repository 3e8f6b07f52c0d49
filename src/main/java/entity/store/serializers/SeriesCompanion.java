package entity.store.serializers;

public final class SeriesCompanion {
    public final lx.b_2 serializer() {
        // Returns the static INSTANCE field; no serializer is constructed here.
        return ShareLinkResponseSerializer.INSTANCE;
    }
}

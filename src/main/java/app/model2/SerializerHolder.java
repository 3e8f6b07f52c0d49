package app.model2;

public final class SerializerHolder {
    /**
     * Always returns the one shared ConfigSerializer instance and never builds a new serializer.
     */
    @org.jetbrains.annotations.NotNull()
    public final lx.b_2 serializer() {
        return ConfigSerializer.INSTANCE;
    }
}

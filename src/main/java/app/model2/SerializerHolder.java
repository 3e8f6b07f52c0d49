/*
 * Returns the shared ConfigSerializer instance on each serializer() call.
 */
package app.model2;

public final class SerializerHolder {
    @org.jetbrains.annotations.NotNull()
    public final kotlinx.serialization.KSerializer serializer() {
        return ConfigSerializer.INSTANCE;
    }
}

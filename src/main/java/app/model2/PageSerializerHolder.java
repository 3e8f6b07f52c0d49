/*
 * Supplies the shared RangeSerializer instance; Range exposes it as its Companion.
 */
package app.model2;

public final class PageSerializerHolder {
    
    @org.jetbrains.annotations.NotNull()
    public final kotlinx.serialization.KSerializer serializer() {
        return RangeSerializer.INSTANCE;
    }
}

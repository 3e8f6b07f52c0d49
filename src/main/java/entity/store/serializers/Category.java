/*
 * A serializable category with a name and a list of children, whose serializer is supplied lazily.
 */
package entity.store.serializers;

import java.util.ArrayList;
import app.util9.ProxyLambda;

@kotlinx.serialization.Serializable
public final class Category {
    public static final ReleaseCompanion Companion = new ReleaseCompanion();
    /**
     * Slot 0, for name, is null; slot 1 matches children.
     */
    public static final kotlin.Lazy[] $childSerializers = {null, kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new ProxyLambda(21))};
    /** $childSerializers typed for the Kotlin serializers that read it. */
    @SuppressWarnings("unchecked")
    public static final kotlin.Lazy<kotlinx.serialization.KSerializer<Object>>[] serializers = $childSerializers;
    public String name;
    public ArrayList children;
}

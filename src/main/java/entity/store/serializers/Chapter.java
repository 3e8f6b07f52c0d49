/*
 * A serializable chapter node with id, title, slug, url, start and end values, an index and a list
 * of child chapters.
 */
package entity.store.serializers;

import java.util.ArrayList;
import app.util9.ProxyLambda;

@kotlinx.serialization.Serializable
public final class Chapter {
    public static final SeriesCompanion2 Companion = new SeriesCompanion2();
    /**
     * Seven null slots cover id through index; slot 7 supplies the serializer for children.
     */
    public static final kotlin.Lazy[] $childSerializers = {null, null, null, null, null, null, null,
            kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new ProxyLambda(20))};
    /** $childSerializers typed for the Kotlin serializers that read it. */
    @SuppressWarnings("unchecked")
    public static final kotlin.Lazy<kotlinx.serialization.KSerializer<Object>>[] serializers = $childSerializers;
    public long id;
    public String title;
    public String slug;
    public String url;
    public long start;
    public long end;
    public int index;
    public ArrayList children;
}

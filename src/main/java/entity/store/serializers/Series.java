/*
 * A serializable series record with an id, text fields, boxed optional numbers and an item list.
 * Its Companion delegates to FavoriteBookEntity's serializer.
 */
package entity.store.serializers;

import java.util.ArrayList;
import app.util9.ProxyLambda;

@kotlinx.serialization.Serializable
public final class Series {
    public static final ContributorCompanion2 Companion = new ContributorCompanion2();
    /**
     * Slots 0 to 14, id through updatedAt, are null; slot 15 supplies the serializer for items.
     */
    public static final kotlin.Lazy[] $childSerializers = {null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new ProxyLambda(11))};
    /** $childSerializers typed for the Kotlin serializers that read it. */
    @SuppressWarnings("unchecked")
    public static final kotlin.Lazy<kotlinx.serialization.KSerializer<Object>>[] serializers = $childSerializers;
    public long id;
    /**
     * The boxed fields from here to updatedAt can hold null, unlike the primitive id.
     */
    public Long position;
    public String name;
    public String slug;
    public String url;
    public String description;
    public Double latitude;
    public Double longitude;
    public Double altitude;
    public Double speed;
    public Double bearing;
    public Integer accuracy;
    public Integer count;
    public Long createdAt;
    public Long updatedAt;
    public ArrayList items;
}

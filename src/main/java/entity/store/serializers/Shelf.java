/*
 * A serializable shelf with an id, name, creation time, description, item count, sort order and an
 * item list.
 */
package entity.store.serializers;

import java.util.ArrayList;

@kotlinx.serialization.Serializable
public final class Shelf {
    public static final ProgressCompanion2 Companion = new ProgressCompanion2();
    /**
     * Six nulls cover the non-list fields; slot 6 supplies the serializer for items.
     */
    public static final kotlin.Lazy[] $childSerializers = {null, null, null, null, null, null, kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new SerializerLambda(14))};
    public String id;
    public String name;
    public long created;
    public String description;
    public int itemCount;
    public int sortOrder;
    public ArrayList items;
}

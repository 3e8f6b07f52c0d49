/*
 * A serializable page of results: total, page number, page size and an item list whose serializer
 * is supplied lazily.
 */
package entity.store.serializers;

import java.util.ArrayList;

@kotlinx.serialization.Serializable
public final class Pagination {
    public static final RatingCompanion Companion = new RatingCompanion();
    /**
     * Slots 0 to 2 match total, page and pageSize; slot 3 matches items.
     */
    public static final kotlin.Lazy[] $childSerializers = {null, null, null, kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new SerializerLambda(6))};
    /** $childSerializers typed for the Kotlin serializers that read it. */
    @SuppressWarnings("unchecked")
    public static final kotlin.Lazy<kotlinx.serialization.KSerializer<Object>>[] serializers = $childSerializers;
    public int total;
    public int page;
    public int pageSize;
    public ArrayList items;

    /**
     * page and pageSize start at 1, while total stays 0 and items stays null.
     */
    public Pagination() {
        page = 1;
        pageSize = 1;
    }

    /**
     * Leaves page and pageSize at 0, unlike the no-arg constructor.
     */
    public Pagination(int seen) {
    }
}

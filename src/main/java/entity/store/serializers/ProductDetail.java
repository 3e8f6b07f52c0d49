/*
 * A serializable detailed product record with scalar fields, a nested Progress and five list
 * fields. It has no Companion, and $childSerializers supplies lazy serializers for the lists by
 * field index.
 */
package entity.store.serializers;

import java.util.ArrayList;

@kotlinx.serialization.Serializable
public final class ProductDetail {
    /**
     * Has 29 slots, one per field in declaration order.
     */
    public static final kotlin.Lazy[] $childSerializers;
    public long id;
    public int type;
    public String title;
    public String subtitle;
    public String description;
    public int rating;
    public boolean available;
    public ArrayList authors;
    public int width;
    public int height;
    public int depth;
    public int weight;
    public int pages;
    public int version;
    public String isbn;
    public float price;
    public float discount;
    public float tax;
    public float score;
    public String category;
    public String language;
    public String publisher;
    public long date;
    public ArrayList images;
    /**
     * A nested object; its slot, 24, stays null.
     */
    public Progress progress;
    public ArrayList links;
    public ArrayList subjects;
    public ArrayList reviews;
    public ArrayList categories;

    static {
        kotlin.LazyThreadSafetyMode mode = kotlin.LazyThreadSafetyMode.PUBLICATION;
        // Slot 7 is authors, 23 is images, and 25 to 28 are links, subjects, reviews and
        // categories. Every other slot is null, so each lazy entry here belongs to a list field.
        $childSerializers = new kotlin.Lazy[]{null, null, null, null, null, null, null, kotlin.LazyKt.lazy(mode, new SerializerLambda(0)), null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, kotlin.LazyKt.lazy(mode, new SerializerLambda(1)), null,
                kotlin.LazyKt.lazy(mode, new SerializerLambda(2)), kotlin.LazyKt.lazy(mode, new SerializerLambda(3)), kotlin.LazyKt.lazy(mode, new SerializerLambda(4)),
                kotlin.LazyKt.lazy(mode, new SerializerLambda(5))};
    }
}

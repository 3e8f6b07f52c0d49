/*
 * A serializable product record with string, number and flag fields plus five list fields.
 * $childSerializers gives lazily built serializers for the lists by field index, and the Companion
 * returns ResourceDetailEntitySerializer.
 */
package entity.store.serializers;

import java.util.ArrayList;
import java.util.List;

@kotlinx.serialization.Serializable
public final class Product {
    public static final BookCompanion Companion = new BookCompanion();
    /**
     * Has 26 slots, one per field in declaration order, filled in the static block below.
     */
    public static final kotlin.Lazy[] $childSerializers;
    public String id;
    public String title;
    public String subtitle;
    public String author;
    public String isbn;
    public String publisher;
    public String category;
    public String format;
    public String language;
    public int pages;
    public List contributors;
    public List subjects;
    public ArrayList chapters;
    public List files;
    public long date;
    public float rating;
    public float weight;
    public int version;
    public int width;
    public int height;
    public int depth;
    public ArrayList tags;
    public boolean available;
    public String link;
    public boolean preview;
    public Boolean extra;

    static {
        kotlin.LazyThreadSafetyMode mode = kotlin.LazyThreadSafetyMode.PUBLICATION;
        // Slots 10 to 13 match contributors, subjects, chapters and files, and slot 21 matches
        // tags. Every other slot belongs to a non-list field and stays null.
        $childSerializers = new kotlin.Lazy[]{null, null, null, null, null, null, null, null, null, null, kotlin.LazyKt.lazy(mode, new SerializerLambda(7)),
                kotlin.LazyKt.lazy(mode, new SerializerLambda(8)), kotlin.LazyKt.lazy(mode, new SerializerLambda(9)), kotlin.LazyKt.lazy(mode, new SerializerLambda(10)), null, null, null,
                null, null, null, null, kotlin.LazyKt.lazy(mode, new SerializerLambda(11)), null, null, null, null};
    }
}

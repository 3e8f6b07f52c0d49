/*
 * Holds one kotlinx.serialization model of 53 fields: mostly scalars, eight list fields and a
 * nested Book parent. The Companion hands out its KSerializer. $childSerializers gives per-field
 * serializers that are read by field index and built lazily on first use.
 */
package entity.store.serializers;

import java.util.ArrayList;
import app.util9.ProxyLambda;

@kotlinx.serialization.Serializable
public final class Book {
    public static final ShelfCompanion Companion = new ShelfCompanion();
    /**
     * Has one slot per declared field in declaration order, 53 in all. A slot is non-null only for
     * a list field and null everywhere else.
     */
    public static final kotlin.Lazy[] $childSerializers;
    public long id;
    public int type;
    public String title;
    public String subtitle;
    public int price;
    public ArrayList authors;
    public int minAge;
    public int maxAge;
    public String isbn;
    public String category;
    public float rating;
    public float ratingCount;
    public float originalPrice;
    public float salePrice;
    public String region;
    public String territory;
    public String format;
    public long released;
    public String publisher;
    public String series;
    public String narrator;
    public String language;
    public int duration;
    public String description;
    public int rank;
    public int chapters;
    public int sample;
    public int words;
    public int pages;
    public int fileSize;
    public int files;
    public String edition;
    public long checksum;
    public String summary;
    public int discount;
    public boolean purchased;
    public String copyright;
    public String publisherName;
    public int width;
    public int height;
    public int weight;
    public ArrayList genres;
    public ArrayList subjects;
    public ArrayList images;
    public ArrayList tracks;
    public ArrayList readers;
    public int sortOrder;
    public int version;
    public ArrayList reviews;
    public ArrayList related;
    /**
     * A nested Book of the same type; its slot, 50, stays null.
     */
    public Book parent;
    public boolean hidden;
    public Boolean explicit;

    static {
        // PUBLICATION lets several threads compute a Lazy at the same time and keeps the first
        // value published, so reads need no lock.
        kotlin.LazyThreadSafetyMode mode = kotlin.LazyThreadSafetyMode.PUBLICATION;
        // The slots line up with the fields. Slot 5 is authors, 41 to 45 are genres, subjects,
        // images, tracks and readers, and 48 and 49 are reviews and related. Every other slot is
        // null, including sortOrder, version, parent, hidden and explicit.
        $childSerializers = new kotlin.Lazy[]{null, null, null, null, null, kotlin.LazyKt.lazy(mode, new ProxyLambda(22)), null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null,
                kotlin.LazyKt.lazy(mode, new ProxyLambda(23)), kotlin.LazyKt.lazy(mode, new ProxyLambda(24)), kotlin.LazyKt.lazy(mode, new ProxyLambda(25)),
                kotlin.LazyKt.lazy(mode, new ProxyLambda(26)), kotlin.LazyKt.lazy(mode, new ProxyLambda(27)), null, null, kotlin.LazyKt.lazy(mode, new ProxyLambda(28)),
                kotlin.LazyKt.lazy(mode, new ProxyLambda(29)), null, null, null};
    }
}

/*
 * A serializable product summary with numbers, text, a nested Cover and two list fields. Its
 * Companion returns AccountedProductsEntitySerializer.
 */
package entity.store.serializers;

import java.util.ArrayList;
import app.util9.ProxyLambda;

@kotlinx.serialization.Serializable
public final class ProductInfo {
    public static final ProductCompanion Companion = new ProductCompanion();
    /**
     * Slot i matches the i-th field, 17 in all; only tags (15) and reviews (16) get entries, while
     * cover (14) stays null.
     */
    public static final kotlin.Lazy[] $childSerializers;
    public long id;
    public long duration;
    public int chapterCount;
    public String title;
    public String author;
    public String narrator;
    public float rating;
    public float ratingCount;
    public float price;
    public float discount;
    public String language;
    public int format;
    public float width;
    public float height;
    public Cover cover;
    /**
     * Declared before tags, so reviews is field 15 and tags is field 16.
     */
    public ArrayList reviews;
    public ArrayList tags;

    static {
        kotlin.LazyThreadSafetyMode mode = kotlin.LazyThreadSafetyMode.PUBLICATION;
        // Fifteen nulls cover id through cover. By declaration order, the ProxyLambda(5) slot
        // falls to reviews and the ProxyLambda(26) slot to tags.
        $childSerializers = new kotlin.Lazy[]{null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                kotlin.LazyKt.lazy(mode, new ProxyLambda(5)), kotlin.LazyKt.lazy(mode, new ProxyLambda(26))};
    }
}

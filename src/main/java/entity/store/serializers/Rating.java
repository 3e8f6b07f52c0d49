/*
 * A serializable rating summary with a count, an average and three star-level floats; its
 * Companion delegates to RatingEntity's serializer.
 */
package entity.store.serializers;

@kotlinx.serialization.Serializable
public final class Rating {
    public static final FileCompanion2 Companion = new FileCompanion2();
    public int count;
    public float average;
    public float fiveStar;
    public float fourStar;
    public float threeStar;
}

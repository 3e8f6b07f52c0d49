/*
 * A serializable review with a numeric rating, text, author, creation year and month, and a tag
 * list. The no-arg constructor makes text and author empty, and its Companion returns
 * SuggestProductListSerializer.
 */
package entity.store.serializers;

import java.util.ArrayList;

@kotlinx.serialization.Serializable
public final class Review {
    public static final ContributorRoleCompanion Companion = new ContributorRoleCompanion();
    public static final kotlin.Lazy[] $childSerializers = {null, null, null, kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new SerializerLambda(13)), null, null};
    /** $childSerializers typed for the Kotlin serializers that read it. */
    @SuppressWarnings("unchecked")
    public static final kotlin.Lazy<kotlinx.serialization.KSerializer<Object>>[] serializers = $childSerializers;
    public long rating;
    public String text;
    public String author;
    public int createdYear;
    public int createdMonth;
    public ArrayList tags;

    public Review() {
        text = "";
        author = "";
    }

    /**
     * Leaves text and author null, unlike the no-arg constructor.
     */
    public Review(int seen) {
    }
}

/*
 * A serializable holder of one int value; its Companion returns FavoriteCountEntitySerializer.
 */
package entity.store.serializers;

@kotlinx.serialization.Serializable
public final class Counter {
    public static final ChapterCompanion Companion = new ChapterCompanion();
    public int value;
}

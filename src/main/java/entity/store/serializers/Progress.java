/*
 * A serializable progress record with position, duration, book id, device id and percent; its
 * Companion returns AuthorEntitySerializer.
 */
package entity.store.serializers;

@kotlinx.serialization.Serializable
public final class Progress {
    public static final ReaderCompanion Companion = new ReaderCompanion();
    public long position;
    public long duration;
    public String bookId;
    public String deviceId;
    public int percent;
}

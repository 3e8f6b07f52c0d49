/*
 * A serializable image record with an id, url, MIME type, width, height, size and float layout
 * values. All fields start at their Java defaults, and its Companion returns
 * ActivityEntitySerializer.
 */
package entity.store.serializers;

@kotlinx.serialization.Serializable
public final class Cover {
    public static final CreditCompanion Companion = new CreditCompanion();
    public long id;
    public String url;
    public String mimeType;
    public long width;
    public long height;
    public long size;
    public float ratio;
    public float scale;
    public float crop;
    public int quality;
    public float dpi;
    public int version;
}

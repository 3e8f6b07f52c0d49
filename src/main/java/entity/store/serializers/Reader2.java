/*
 * A serializable record with an id, rank, name, bio, url and avatar; its Companion returns
 * PublisherDetailsEntitySerializer.
 */
package entity.store.serializers;

@kotlinx.serialization.Serializable
public final class Reader2 {
    public static final FormatCompanion Companion = new FormatCompanion();
    public long id;
    public int rank;
    public String name;
    public String bio;
    public String url;
    public String avatar;
}

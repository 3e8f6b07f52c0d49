/*
 * A serializable file record with an id, int format, path, name, MIME type, checksum text and
 * size, all left at their Java defaults.
 */
package entity.store.serializers;

@kotlinx.serialization.Serializable
public final class File2 {
    public static final FileCompanion Companion = new FileCompanion();
    public long id;
    public int format;
    public String path;
    public String name;
    public String mimeType;
    public String checksum;
    public long size;
}

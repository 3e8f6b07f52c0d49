/*
 * Serializable chapter record with nineteen public fields and no declared constructor, so every
 * field starts null, false or zero. Its Companion returns ShelfBookEntitySerializer.
 */
package app.shelf.entity;

@kotlinx.serialization.Serializable
public final class ChapterInfo {
    public static final ChapterSerializerCompanion Companion = new ChapterSerializerCompanion();
    public String id;
    public String name;
    public String href;
    public String mediaType;
    public String language;
    public boolean isDownloaded;
    public String localPath;
    public String coverUrl;
    public String description;
    public int fileSize;
    public int version;
    public int sortOrder;
    public float scale;
    public int width;
    public int height;
    public long createdTime;
    public long updatedTime;
    public long lastReadTime;
    public long totalTime;

}

/*
 * Builds Metadata2 values and returns its serializer, StoreCategoryEntitySerializer.
 */
package entity.store.serializers;

public final class MetadataFactory {
    /**
     * Every field is overwritten from the arguments, so the constructor's id of -1 and volume of 1
     * never remain. Null strings alone get replaced: for example, a null title with isbn "x" gives
     * an empty title and isbn "x".
     */
    public static Metadata2 createMetadata(long id, long modified, String title,
                                           String subtitle, String isbn, long size, int year, int volume, int pages) {
        Metadata2 metadata = new Metadata2();
        metadata.id = id;
        metadata.modified = modified;
        if (title == null) {
            title = "";
        }
        metadata.title = title;
        if (subtitle == null) {
            subtitle = "";
        }
        metadata.subtitle = subtitle;
        if (isbn == null) {
            isbn = "";
        }
        metadata.isbn = isbn;
        metadata.size = size;
        metadata.year = year;
        metadata.volume = volume;
        metadata.pages = pages;
        return metadata;
    }

    public final kotlinx.serialization.KSerializer serializer() {
        return StoreCategoryEntitySerializer.INSTANCE;
    }
}

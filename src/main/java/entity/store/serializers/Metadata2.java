/*
 * A serializable metadata record. The no-arg constructor sets id to -1, volume to 1 and the three
 * strings to empty.
 */
package entity.store.serializers;

@kotlinx.serialization.Serializable
public final class Metadata2 {
    public static final MetadataFactory Companion = new MetadataFactory();
    public long id;
    public long modified;
    public String title;
    public String subtitle;
    public String isbn;
    public long size;
    public int year;
    public int volume;
    public int pages;

    public Metadata2() {
        this.id = -1L;
        title = "";
        this.subtitle = "";
        this.volume = 1;
        isbn = "";
    }

    /**
     * Sets nothing, so id and volume stay 0 and the strings stay null.
     */
    public Metadata2(int seen) {
    }
}

package app.shelf.entity;

import app.support2.ProviderFactory;

@kotlinx.serialization.Serializable
public final class BookRecord {
    public static final HomeShelfItemCombineFactory Companion = new HomeShelfItemCombineFactory();
    /**
     * Only slot zero has a custom serializer; the other two use defaults.
     */
    public static final kotlin.Lazy[] childSerializers = {kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new ProviderFactory(13)), null, null};
    public app.shelf.entity.ShelfBookItemEntity metadata;
    public app.shelf.entity.BookProgress settings;
    public ResourceType type;

    public BookRecord() {
        this.type = ResourceType.RESOURCE;
    }

    /**
     * Unlike the no-argument constructor, this leaves type null.
     */
    public BookRecord(int seenFields) {
    }

    /** The book of a RESOURCE record (the shelf adapter's name for metadata). */
    public app.shelf.entity.ShelfBookItemEntity getResource() {
        return metadata;
    }

    /** The folder of an ARCHIVE record (the shelf adapter's name for settings). */
    public app.shelf.entity.BookProgress getArchive() {
        return settings;
    }

}

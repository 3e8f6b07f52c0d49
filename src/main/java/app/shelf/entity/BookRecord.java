package app.shelf.entity;

@kotlinx.serialization.Serializable
public final class BookRecord {
    public static final HomeShelfItemCombineFactory Companion = HomeShelfItemCombineFactory.INSTANCE;
    /**
     * Only slot zero has a custom serializer; the other two use defaults.
     */
    public static final kotlin.Lazy[] childSerializers = {kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, () -> kotlinx.serialization.internal.EnumsKt.createSimpleEnumSerializer("com.pelnetec.talnenia.entity.shelf.ShelfDataType", ResourceType.values())), null, null};
    public com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity metadata;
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
    public com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity getResource() {
        return metadata;
    }

    /** The folder of an ARCHIVE record (the shelf adapter's name for settings). */
    public app.shelf.entity.BookProgress getArchive() {
        return settings;
    }

}

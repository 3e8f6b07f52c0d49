/*
 * Serializable reader state: start and end times, file and cover paths, title, text layout values,
 * brightness, position, timestamps, author and three lists. Its static block sets Companion and
 * builds childSerializers, which holds one slot per field in declaration order.
 */
package entity.store.serializers;

import java.util.ArrayList;

@kotlinx.serialization.Serializable
public final class ReaderState {
    public static final ProductCompanion2 Companion;
    public static final kotlin.Lazy[] childSerializers;

    public long startTime;
    public long endTime;
    public String filePath;
    public String coverPath;
    public ArrayList bookmarks;
    public String title;
    public float fontSize;
    public float lineSpacing;
    public float marginTop;
    public float marginBottom;
    public float brightness;
    public int chapterIndex;
    public int pageIndex;
    public long lastReadTime;
    public long createdAt;
    public long updatedAt;
    public String author;
    public ArrayList highlights;
    public ArrayList notes;

    static {
        ProductCompanion2 productCompanion2 = new ProductCompanion2();
        Companion = productCompanion2;
        // Only slots 4, 17 and 18 are filled, matching the three ArrayList fields bookmarks,
        // highlights and notes; the other sixteen stay null. Each filled slot is a
        // PUBLICATION-mode lazy, so concurrent first reads may each run the factory, but all of
        // them see one published value.
        childSerializers = new kotlin.Lazy[]{
                null,
                null,
                null,
                null,
                kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new providers.SerializerProviderFactory(7)),
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new providers.SerializerProviderFactory(8)),
                kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new providers.SerializerProviderFactory(9))
        };
    }
}

/*
 * Holds one shelf category section: an id, a name, a book count, preview books and a latest-read
 * time. CategorySectionEntitySerializer builds it through the six-argument constructor, passing a
 * mask of the fields it read.
 */
package app.shelf.entity

import com.pelnetec.talnenia.entity.shelf.ShelfBookEntity
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable(with = CategorySectionEntitySerializer::class)
data class CategorySectionEntity(
    val categoryId: Long,
    val categoryName: String,
    val totalCount: Int,
    val previewBooks: List<ShelfBookEntity>,
    val latestReadAt: Long
) {
    // Used by the serializer: every one of the five fields must have been read.
    constructor(
        seen: Int,
        categoryId: Long,
        categoryName: String?,
        totalCount: Int,
        previewBooks: List<ShelfBookEntity>?,
        latestReadAt: Long
    ) : this(
        categoryId.also {
            // 31 is the five low bits. A mask of 27 lacks bit 4, meaning totalCount was missing,
            // so this throws.
            if (31 != (seen and 31)) {
                throwMissingFieldException(seen, 31, CategorySectionEntitySerializer.descriptor)
            }
        },
        categoryName as String,
        totalCount,
        previewBooks as List<ShelfBookEntity>,
        latestReadAt
    )

    companion object {
        // Only index 3 needs a built serializer, and it is created lazily on first use.
        @JvmField
        val childSerializers: Array<Lazy<KSerializer<*>>?> = arrayOf(
            null, null, null,
            lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(ShelfBookEntity.serializer()) },
            null
        )
    }
}

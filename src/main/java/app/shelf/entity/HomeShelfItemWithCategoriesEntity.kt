/*
 * Pairs a book record, written through its own custom serializer, with a categories string.
 */
package app.shelf.entity

@kotlinx.serialization.Serializable
data class HomeShelfItemWithCategoriesEntity(
    @kotlinx.serialization.Serializable(with = HomeShelfItemCombineEntitySerializer::class) val item: BookRecord,
    val categoriesJson: String
)

package app.tts4

import app.adapters.CategoryWidgetQuery
import app.adapters.QueryDatabase
import app.core3.BookStoreHelper
import com.pelnetec.talnenia.constants.ValidStatus
import com.pelnetec.talnenia.entity.store.StoreCategoryEntity
import com.squareup.sqldelight.db.SqlCursor
import entity.store.serializers.Metadata2

/**
 * The store's valid categories in the app database, as the category screens list them: a
 * Metadata2 whose id is the category id, modified its parent category id (-1 for a top-level
 * category), title its name and year its product count.
 */
class SdkCategoryStore(private val store: BookStoreHelper) {

    /** The top-level categories that have products, highest display order first. */
    fun allCategories(): List<Metadata2> = store.fetchCategories().map(::toCategory)

    /** The sub-categories of [categoryId], highest display order first. */
    fun childrenOf(categoryId: Long): List<Metadata2> = store.fetchCategoryByShelf(categoryId).map(::toCategory)

    /** The number of products over all top-level categories. */
    fun allBooksCount(): Int = store.getValidCount()

    /** The valid category [categoryId], or null when there is none. */
    fun category(categoryId: Long): Metadata2? {
        val queries = (store.store as Pair<*, *>).first as QueryDatabase
        // Columns: categoryId, parentCategoryId, categoryName, cover, description, publishId,
        // productCount, status, displayOrder.
        val row = CategoryWidgetQuery(queries, categoryId, ValidStatus.Valid.value, { cursor: SqlCursor ->
            StoreCategoryEntity.mapperCategory(
                cursor.getLong(0)!!,
                cursor.getLong(1)!!,
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getLong(5)!!,
                cursor.getLong(6)!!.toInt(),
                cursor.getLong(7)!!.toInt(),
                cursor.getLong(8)!!.toInt(),
            )
        }).executeAsOneOrNull() as StoreCategoryEntity?
        return row?.let(::toCategory)
    }

    private fun toCategory(entity: StoreCategoryEntity): Metadata2 = Metadata2().also {
        it.id = entity.categoryId
        it.modified = entity.parentCategoryId
        it.title = entity.categoryName
        it.year = entity.productCount
    }
}

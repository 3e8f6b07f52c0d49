package app.store.list

import com.pelnetec.talnenia.entity.store.ProductEntity

/**
 * Store book item with its search keyword
 */
data class StoreBook(
    val product: ProductEntity,
    val keyword: String
) : ListItem()

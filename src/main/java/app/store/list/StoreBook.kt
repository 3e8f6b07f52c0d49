package app.store.list

import entity.store.serializers.ProductDetail

/**
 * Store book item with its search keyword
 */
data class StoreBook(
    val product: ProductDetail,
    val keyword: String
) : ListItem()

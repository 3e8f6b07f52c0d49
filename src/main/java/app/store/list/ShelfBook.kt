package app.store.list

import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity

/**
 * Shelf book item with its search keyword
 */
data class ShelfBook(
    val book: ShelfBookItemEntity,
    val keyword: String
) : ListItem()

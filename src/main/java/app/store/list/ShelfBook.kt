package app.store.list

import app.shelf.entity.ShelfBookItemEntity

/**
 * Shelf book item with its search keyword
 */
data class ShelfBook(
    val book: ShelfBookItemEntity,
    val keyword: String
) : ListItem()

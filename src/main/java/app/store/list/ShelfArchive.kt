package app.store.list

import app.shelf.entity.BookProgress

/**
 * Shelf archive item with its search keyword
 */
data class ShelfArchive(
    val archive: BookProgress,
    val keyword: String
) : ListItem()

package app.shelf.entity

/**
 * Kind of a shelf row: a resource (a book) or an archive (a folder of books).
 */
enum class ShelfItemType {
    RESOURCE,
    ARCHIVE
}

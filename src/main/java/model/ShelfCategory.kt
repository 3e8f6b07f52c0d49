package model

import app.shelf.entity.BookRecord

/**
 * One category of the shelf's category tab: its id (-1 for books without a known category), its
 * name, how many books it holds, the most recently read books shown as its preview, and the latest
 * reading time among them.
 */
data class ShelfCategory(
    val id: Long,
    val name: String,
    val bookCount: Int,
    val previewBooks: List<BookRecord>,
    val latestTime: Long,
)

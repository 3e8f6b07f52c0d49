package lists

import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity

/** List helpers for the shelf's book lists. */
object BookLists {

    /**
     * The books a tab lists: those with a non-blank resource id, each resource once (the first
     * occurrence wins), in the given order.
     */
    fun prepare(books: List<ShelfBookItemEntity>): List<ShelfBookItemEntity> =
        books.filter { it.resourceId.isNotBlank() }.distinctBy { it.resourceId.trim() }
}

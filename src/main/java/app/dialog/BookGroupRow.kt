/*
 * Pairs one shelf archive with its count of valid items to form a single row of the group list.
 */
package app.dialog

import com.pelnetec.talnenia.entity.shelf.ShelfArchiveItemEntity as BookProgress

data class BookGroupRow(
    val archive: BookProgress,
    val bookCount: Int
) {
    override fun toString(): String = "BookShelfGroupDialogRow(archive=$archive, bookCount=$bookCount)"
}

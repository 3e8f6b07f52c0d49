package app.dialog

import app.shelf.entity.BookProgress

data class BookGroupRow(
    val archive: BookProgress,
    val bookCount: Int
) {
    /**
     * Logs show the name BookShelfGroupDialogRow, not this class name.
     */
    override fun toString(): String = "BookShelfGroupDialogRow(archive=$archive, bookCount=$bookCount)"
}

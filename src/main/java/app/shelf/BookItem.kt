/*
 * Wraps one BookRecord as a shelf list item, which prints as Book(data=...).
 */
package app.shelf

import app.shelf.entity.BookRecord

data class BookItem(val data: BookRecord) : ShelfItemBase() {

    override fun toString(): String = "Book(data=$data)"
}

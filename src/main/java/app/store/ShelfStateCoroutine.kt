/*
 * Runs a ShelfQueryBlock for the book on the IO dispatcher, passing mode 1 when kind is 1 and mode
 * 3 for any other kind.
 */
package app.store

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import entity.store.serializers.Book

class ShelfStateCoroutine(
    val kind: Int,
    val repository: ConflictOwner,
    val state: Book,
    val bookId: String,
) {

    suspend fun invoke(): Any? { return withContext(Dispatchers.IO, ShelfQueryBlock(repository.dao, bookId, state.publisher, null, if (kind == 1) 1 else 3)) }
}

/*
 * Moves a book onto or off the shelf: kind 0 adds and any other kind removes. Both paths write
 * through the session, verify the move, show a toast, refresh and log each step. The session is
 * unregistered whatever the outcome. A failure reverts the shown shelf status only while the
 * success flag is still false, and the Flag event is posted only once that flag is true.
 */
package app.store

import com.pelnetec.talnenia.R
import app.event.Flag
import kotlinx.coroutines.CancellationException
import entity.store.serializers.Book
import qy.d_2
import reporting.reportError
import toast.showShortToast

class ShelfToggleCoroutine(
    val kind: Int,
    val session: ShelfSession,
    val repository: ConflictOwner,
    val state: Book,
    val items: List<ShelfEntry>,
    val bookId: String,
    val timestamp: Long,
) {

    suspend fun invoke() { if (kind == 0) addToShelf() else removeFromShelf() }

    private suspend fun addToShelf() {
        var added = false
        try {
            val resourceIds = session.runChecked(ShelfWriteBlock(repository, items, null, 0))
            repository.verifyShelfMove(state, items, resourceIds, "add", ShelfMoveCallback(5))
            // With no shelf entries the add counts as done right after verification. With entries
            // it stays undone until the refresh and sync below finish, so a failing refresh
            // reverts the status only in that second case.
            added = state.shelfEntries.isEmpty()
            showShortToast(R.string.trial_added_to_shelf)
            repository.logStep("add", timestamp, bookId, "toast")
            session.runChecked(ShelfRefreshBlock(repository, null, 0))
            if (state.shelfEntries.isNotEmpty()) repository.syncShelfEntries(state, items, session)
            added = true
            repository.logStep("add", timestamp, bookId, "done")
        } catch (e: CancellationException) {
            repository.logCancellation("add", bookId, e, timestamp)
            throw e
        } catch (e: Exception) {
            repository.logStep("add", timestamp, bookId, "failed")
            // Restore the shown shelf state when the move did not get through
            if (!added) session.listener(ShelfStatus.NOT_IN_SHELF)
            reportError(e)
        } finally {
            session.unregister()
        }
        // This is also reached after a caught failure. For example, empty shelf entries and a
        // throwing refresh leave added true, so the Flag is still posted.
        if (added) d_2.b().f(Flag(true))
    }

    private suspend fun removeFromShelf() {
        var removed = false
        try {
            val resourceIds = session.runChecked(ShelfWriteBlock(repository, items, null, 1))
            repository.verifyShelfMove(state, items, resourceIds, "remove", ShelfMoveCallback(6))
            // Set right after verification, so a failure in the toast, the id collection or the
            // refresh neither reverts the status nor stops the Flag post.
            removed = true
            showShortToast(R.string.trial_removed_from_shelf)
            repository.logStep("remove", timestamp, bookId, "toast")
            if (state.shelfEntries.isNotEmpty()) repository.collectResourceIds(state, session)
            session.runChecked(ShelfRefreshBlock(repository, null, 2))
            repository.logStep("remove", timestamp, bookId, "done")
        } catch (e: CancellationException) {
            repository.logCancellation("remove", bookId, e, timestamp)
            throw e
        } catch (e: Exception) {
            repository.logStep("remove", timestamp, bookId, "failed")
            // Restore the shown shelf state when the move did not get through
            if (!removed) session.listener(ShelfStatus.IN_SHELF)
            reportError(e)
        } finally {
            session.unregister()
        }
        if (removed) d_2.b().f(Flag(true))
    }
}

/*
 * Routes one invoke call to one of two behaviors. One toggles a book's trimmed id in a list
 * adapter's selection set and refreshes its row. The other saves a note inside a transaction,
 * first giving it an id if it lacks one.
 */
package app.dispatch4

import account.store.NoteUpdateTask
import account.store.UserDbHelper
import app.entity.BookInfo
import com.pelnetec.talnenia.entity.NoteEntity
import com.pelnetec.talnenia.ui.read.ReadListAdapter
import ids.IdGenerator
import transactions.TransactionHelper

/**
 * One Function1 serving many call sites: caseIndex picks the branch, receiver and argument are
 * fixed at construction, and input is the call's parameter. The app builds cases 7 and 18; the
 * others are in DispatchFunctionPending, and any other caseIndex throws.
 */
class DispatchFunction(val caseIndex: Int, val receiver: Any?, val argument: Any?) : Function1<Any?, Any?> {

    override fun invoke(input: Any?): Any? = when (caseIndex) {
        7 -> {
            val adapter = receiver as ReadListAdapter
            val book = argument as BookInfo
            val added = input as Boolean
            val selected = adapter.items2 as LinkedHashSet<String>
            val key = book.bookId?.trim() ?: ""
            // Blank keys and no-op changes return false and leave the adapter untouched: adding a
            // key already in the set, or removing one that is absent.
            if (key.length == 0 || (if (added) !selected.add(key) else !selected.remove(key))) {
                false
            } else {
                val items = adapter.items
                // Position stays -1 when items is null or no trimmed bookId matches, so no refresh
                // is sent; the first match wins.
                var position = -1
                if (items != null) {
                    var index = 0
                    for (item in items as List<BookInfo>) {
                        if (item.bookId?.trim() == key) {
                            position = index
                            break
                        }
                        index++
                    }
                }
                if (position >= 0) {
                    // Passing a payload requests a partial rebind of that row rather than a full
                    // one.
                    adapter.notifyItemChanged(position, "payload_shelf_button")
                }
                true
            }
        }
        18 -> {
            val holder = receiver as NoteEntity
            val dbHelper = input as UserDbHelper?
            val dataId = holder.dataId
            // A note with a non-empty dataId runs NoteUpdateTask with flag 1. Otherwise it first
            // gets a fresh id and runs with flag 0. A null helper skips the write, but a new id is
            // still assigned.
            if (dataId != null && dataId.length != 0) {
                if (dbHelper != null) {
                    TransactionHelper.inTransaction(dbHelper.dao, NoteUpdateTask(holder, dbHelper, 1))
                }
            } else {
                holder.dataId = IdGenerator.newId()
                if (dbHelper != null) {
                    TransactionHelper.inTransaction(dbHelper.dao, NoteUpdateTask(holder, dbHelper, 0))
                }
            }
            Unit
        }
        else -> throw IllegalArgumentException("DispatchFunction case " + caseIndex)
    }
}

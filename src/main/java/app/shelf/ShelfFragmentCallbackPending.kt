package app.shelf

import app.shelf.entity.BookRecord
import app.shelf2.ShelfFilter
import app.tts4.ErrorReporter2
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** Roles of ShelfFragmentCallback that nothing in the app builds or calls; moved out unchanged. */
private class ShelfFragmentCallbackPending(
    private val kind: Int,
    private val fragment: HomeBookShelfFragment,
) : Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                val tab = p1 as ShelfFilter
                if (tab != fragment.viewModel.tabFlow.value) {
                    // Leaves selection mode before switching, so a selection never carries over to
                    // another tab.
                    fragment.shelfAdapter.exitSelectionMode()
                    val viewModel = fragment.viewModel
                    val selectedKeysState = viewModel.selectedKeysState
                    val tabState = viewModel.tabState
                    val from = tabState.value
                    tabState.value = tab
                    val recorder = viewModel.dispatchers
                    if (from != tab) {
                        recorder.logWithDefaults("shelf.tab.changed") {
                            mapOf("from" to from.name, "to" to tab.name)
                        }
                    }
                    if (from != tab) {
                        viewModel.reset()
                    }
                    // Visiting a tab removes it from the selected keys.
                    if (selectedKeysState.value.contains(tab)) {
                        selectedKeysState.value = selectedKeysState.value - tab
                    }
                    // Only these tabs allow editing.
                    val editable = tab == ShelfFilter.ALL || tab == ShelfFilter.CATEGORY ||
                        tab == ShelfFilter.TRIAL || tab == ShelfFilter.PURCHASED
                    fragment.shelfAdapter.isEditable = editable
                    if (!editable) {
                        fragment.shelfAdapter.exitSelectionMode()
                    }
                    fragment.setEditSelectionCount(fragment.shelfAdapter.books.size)
                    // Paging restarts at offset 0. The adapter is cleared first so the new tab's
                    // first page isn't appended to the old items.
                    fragment.adapterItemCount = 0L
                    fragment.refreshLayout.t(true)
                    fragment.shelfAdapter.clear()
                    fragment.loadBooks(fragment.adapterItemCount, fragment.pageSize)
                }
            }
            else -> {
                val book = p1 as BookRecord
                if (fragment.viewModel.stateFlow.value.isEditing) {
                    // Toggles the book in the current selection.
                    val item = book.metadata
                    if (item != null) {
                        // Resource ids are compared trimmed, and a blank id is ignored.
                        val resourceId = item.resourceId.trim()
                        if (resourceId.isNotEmpty()) {
                            if (fragment.shelfAdapter.isSelectionMode) {
                                val books = fragment.shelfAdapter.books.toMutableList()
                                // A book already in the selection is removed, otherwise it is
                                // added.
                                val index = books.indexOfFirst { it.resourceId.trim() == resourceId }
                                if (index >= 0) {
                                    books.removeAt(index)
                                } else {
                                    books.add(item)
                                }
                                fragment.shelfAdapter.setItems(books)
                                val categoryBooks = fragment.viewModel.queryTab(ShelfFilter.CATEGORY)
                                // Busy only when the selection matches every book of the category
                                // tab.
                                fragment.busyState.value = sameItems(fragment.shelfAdapter.books, categoryBooks)
                            }
                        }
                    }
                } else {
                    val item = book.metadata
                    if (item != null && item.resourceId.trim().isNotEmpty()) {
                        val context = fragment.context
                        if (context != null) {
                            // MainScope is not tied to the fragment, so the launch outlives its
                            // view.
                            MainScope().launch(ErrorReporter2.errorCollector, block = StatementsCoroutine(context, item, null, 0))
                        }
                    }
                }
            }
        }
        return Unit
    }
}

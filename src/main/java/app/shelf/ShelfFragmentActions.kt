/*
 * Runs one of several shelf-screen actions picked by an integer kind, so one Function0 class can
 * serve as many callbacks of HomeBookShelfFragment. Kind 0 builds the BookshelfViewModel through
 * ShelfViewModelFactory kind 0. The other kinds act on the fragment's shelfAdapter, overlay,
 * search screen or selection, and return Unit.
 */
package app.shelf

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.tts4.ErrorReporter2
import com.pelnetec.talnenia.ui.shelf.search.ShelfSearchActivity
import kotlinx.coroutines.launch

internal class ShelfFragmentActions(
    private val kind: Int,
    private val fragment: HomeBookShelfFragment,
) : Function0<Any> {
    override fun invoke(): Any {
        return when (kind) {
            0 -> ViewModelProvider(
                fragment.viewModelStore,
                ShelfViewModelFactory(0, ShelfBookOpener()),
                fragment.defaultViewModelCreationExtras,
            ).get(BookshelfViewModel::class.java)
            // Kinds 1 and 5 both toggle the adapter's selection mode.
            1 -> {
                fragment.shelfAdapter.toggleSelectionMode()
                Unit
            }
            2 -> {
                // toList copies the selection before the launch, so the coroutine removes a fixed
                // list even if the adapter's selection changes meanwhile.
                val books = fragment.shelfAdapter.selectedBooks.toList()
                if (books.isNotEmpty()) {
                    // With no view lifecycle owner the value is null and nothing is launched;
                    // ErrorReporter2.errorCollector is passed as the coroutine's context.
                    fragment.viewLifecycleOwnerLiveData.value?.lifecycleScope
                        ?.launch(ErrorReporter2.errorCollector) { RemoveBooksCoroutine(1, fragment, books).run() }
                }
                Unit
            }
            3 -> {
                fragment.clearOverlayView()
                Unit
            }
            4 -> {
                fragment.startActivity(Intent(fragment.requireContext(), ShelfSearchActivity::class.java))
                Unit
            }
            5 -> {
                fragment.shelfAdapter.toggleSelectionMode()
                Unit
            }
            else -> {
                // Selects every book of the current tab, or clears the selection if all are selected already.
                if (fragment.shelfAdapter.isSelecting) {
                    // Tab books whose metadata is null are left out.
                    val tabBooks = fragment.viewModel.queryTab(fragment.viewModel.tabFlow.value).mapNotNull { it.metadata }
                    // For example, with three tab books: if sameItems reports all three selected,
                    // the selection becomes empty; with two selected, all three become selected.
                    val selected = if (sameItems(fragment.shelfAdapter.selectedBooks, tabBooks)) {
                        emptyList()
                    } else {
                        tabBooks.toMutableList()
                    }
                    fragment.shelfAdapter.setSelectedBooks(selected)
                    // busyState is true exactly when the new selection is non-empty.
                    fragment.busyState.value = selected.isNotEmpty()
                    fragment.onSelectionChanged(selected.size)
                }
                Unit
            }
        }
    }
}

package app.shelf

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.lifecycleScope
import app.dialog.BookGroupDialog
import app.holder3.ValueHolder
import app.shelf2.ShelfFilter
import app.shelf2.ShelfItemAction
import app.tts4.ErrorReporter2
import kotlinx.coroutines.launch
import com.pelnetec.talnenia.ui.shelf.search.ShelfSearchActivity

/**
 * The home shelf's header: the tab row and the edit controls, wired to the fragment's view model
 * and adapter. The search button opens the shelf search screen.
 */
@Composable
fun ShelfHeader(fragment: HomeBookShelfFragment) {
    val viewModel = fragment.viewModel
    val tab by viewModel.tabFlow.collectAsState()
    val editState by viewModel.uiFlow.collectAsState()
    val editEnabled by fragment.editEnabled.collectAsState()
    val selectedCount by fragment.selectedCount.collectAsState()
    // The parameters in the first commit's order: the edit header while editing, "inverse select" once all are selected.
    ShelfHeader(
        selectedTab = tab,
        showSearch = editState.isEditing,
        showEdit = selectedCount > 0 && fragment.shelfAdapter.isAllSelected(),
        isEditing = editEnabled,
        enabled = editEnabled,
        onSearchClick = {
            fragment.startActivity(Intent(fragment.requireContext(), ShelfSearchActivity::class.java))
        },
        onEditClick = {
            viewModel.enterEditMode()
            fragment.shelfAdapter.toggleSelectionMode()
        },
        onSelectAllClick = {
            val adapter = fragment.shelfAdapter
            // Selects every book shown, or clears the selection when all are selected already.
            adapter.setSelectedBooks(if (adapter.isAllSelected()) emptyList() else adapter.dataList.orEmpty().mapNotNull { it.resource })
        },
        onCancelEditClick = {
            fragment.shelfAdapter.exitSelectionMode()
            viewModel.reset()
        },
        onTabSelected = { selected ->
            if (selected != viewModel.tabFlow.value) {
                // A new tab starts without a selection and loads from its first page.
                fragment.shelfAdapter.exitSelectionMode()
                viewModel.tabState.value = selected
                viewModel.reset()
                viewModel.updateSelectableTabs()
                fragment.adapterItemCount = 0
                fragment.reloadShelf()
            }
        },
        onMenuClick = { fragment.moreMenuVisible.value = true },
    )
}

/** The typed tabs' book list: the fragment's shelf adapter in a list. */
@Composable
fun BookListContent(fragment: HomeBookShelfFragment) {
    ShelfBookList(fragment.shelfAdapter)
}

/**
 * The home shelf's edit bar: the actions the current tab offers, enabled while books are selected.
 * Removing takes the selected books off the shelf ([RemoveBooksCoroutine]) and reloads it; moving opens the folder dialog.
 */
@Composable
fun ShelfEditBottomBar(fragment: HomeBookShelfFragment) {
    val selectedCount by fragment.selectedCount.collectAsState()
    val tab by fragment.viewModel.tabFlow.collectAsState()
    val actions = if (tab == ShelfFilter.ALL) {
        listOf(ShelfItemAction.REMOVE_FROM_SHELF, ShelfItemAction.MOVE_TO_FOLDER)
    } else {
        listOf(ShelfItemAction.REMOVE_FROM_SHELF)
    }
    ActionSheet(
        actions,
        selectedCount > 0,
        { action ->
            val selected = fragment.shelfAdapter.selectedBooks.toList()
            if (selected.isNotEmpty()) {
                when (action) {
                    // The first commit's folder handling (ValueHolder kind 7): create or pick a folder, move the books there.
                    ShelfItemAction.MOVE_TO_FOLDER -> BookGroupDialog(fragment.requireActivity(), selected)
                        .also { dialog -> dialog.listener = ValueHolder(7, fragment, dialog) }.show()
                    // The first commit's removal: toasts the outcome and keeps the books that failed selected.
                    else -> fragment.viewLifecycleOwner.lifecycleScope.launch(ErrorReporter2.errorCollector) {
                        RemoveBooksCoroutine(1, fragment, selected).run()
                        fragment.reloadShelf()
                    }
                }
            }
        },
        "screen.shelf.edit_bottom_bar",
        { action -> "screen.shelf." + action.name.lowercase() },
    )
}

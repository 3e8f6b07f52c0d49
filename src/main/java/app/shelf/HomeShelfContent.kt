package app.shelf

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import app.dialog.BookGroupDialog
import app.holder3.ValueHolder
import app.shelf2.ShelfFilter
import app.shelf2.ShelfItemAction
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity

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
    val allSelected by fragment.busyState.collectAsState()
    // The parameters and the fragment's actions in the first commit's order: the edit header while editing,
    // "inverse select" once all are selected.
    ShelfHeader(
        selectedTab = tab,
        showSearch = editState.isEditing,
        showEdit = allSelected,
        isEditing = editEnabled,
        enabled = editEnabled,
        onSearchClick = { ShelfFragmentActions(4, fragment).invoke() },
        onEditClick = { ShelfFragmentActions(5, fragment).invoke() },
        onSelectAllClick = { ShelfFragmentActions(6, fragment).invoke() },
        onCancelEditClick = { ShelfFragmentActions(1, fragment).invoke() },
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
        // The first commit's handling (ShelfFragmentCallback kind 1): the tab row's bounds, in the content view, anchor the onboarding overlay.
        onMenuClick = { bounds -> ShelfFragmentCallback(1, fragment).invoke(bounds) },
    )
}

/** The shelf onboarding overlay (ShelfOnboardingCoroutine variant 0), outlining the tab row; its Done button removes it (ShelfFragmentActions kind 3). */
@Composable
fun ShelfOnboardingContent(fragment: HomeBookShelfFragment) {
    val bounds by fragment.onboardingAnchorBounds.collectAsState()
    ShelfOnboardingOverlay(bounds, { ShelfFragmentActions(3, fragment).invoke() })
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
                    // The first commit's removal (ShelfFragmentActions kind 2): toasts the outcome and keeps the books
                    // that failed selected; the view model's ShelfChangedEvent reloads the list.
                    else -> ShelfFragmentActions(2, fragment).invoke()
                }
            }
        },
        "screen.shelf.edit_bottom_bar",
        { action -> "screen.shelf." + action.name.lowercase() },
    )
}

/** Whether [a] and [b] hold the same books (by trimmed resource id), whatever their order. */
internal fun sameItems(a: List<ShelfBookItemEntity>, b: List<ShelfBookItemEntity>): Boolean =
    a.map { it.resourceId.trim() }.toSet() == b.map { it.resourceId.trim() }.toSet()

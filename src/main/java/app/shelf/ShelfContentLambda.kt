/*
 * Supplies the shelf fragment's compose contents and a category-open handler through one
 * Function2, chosen by variant. Variants 0, 1, 2 and the default read p1 as a g1.t_2 composer and
 * p2 as an Int of flags; when composer.P returns false they call composer.S and emit nothing. Each
 * handler they pass on is rebuilt only when composer.i(fragment) is true or composer.M() returns
 * the very object held in empty; the new value is then handed to composer.j0. Variant 3 starts an
 * activity instead, and every branch returns Unit.
 */
package app.shelf

import android.content.Intent
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
import com.pelnetec.talnenia.ui.shelf.policy.ShelfEditBottomAction
import app.shelf2.ShelfFilter

// Variants 0, 1, 2 and the last one render compose content; variant 3 opens a category folder.
class ShelfContentLambda : Function2<Any?, Any?, Any?> {

    val variant: Int
    val fragment: HomeBookShelfFragment

    constructor(fragment: HomeBookShelfFragment, variant: Int) {
        this.variant = variant
        this.fragment = fragment
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val empty = g1.n_2.a
        when (variant) {
            0 -> {
                // Onboarding overlay
                val changed = p2 as Int
                val composer = p1 as g1.t_2
                // Only the low two bits of changed are used. For example, changed = 2 passes 0 and
                // false, while changed = 3 passes 1 and true.
                if (composer.P(changed and 1, (changed and 3) != 2)) {
                    // The value is cast to a nullable type, so null bounds are passed on to
                    // OnboardingOverlay rather than skipped.
                    val bounds = g1.i_2.o(fragment.onboardingAnchorBounds, composer).value as a2.c_2?
                    val fragmentChanged = composer.i(fragment)
                    var onDismiss = composer.M()
                    if (fragmentChanged || onDismiss === empty) {
                        onDismiss = ShelfFragmentAction(fragment, 3)
                        composer.j0(onDismiss)
                    }
                    // The trailing 0 passed here follows the same pattern used by the header and
                    // body calls.
                    ShelfScreens.OnboardingOverlay(bounds, onDismiss as Function0<Unit>, null, composer, 0)
                } else {
                    composer.S()
                }
            }
            1 -> {
                // Shelf header
                val changed = p2 as Int
                val composer = p1 as g1.t_2
                if (composer.P(changed and 1, (changed and 3) != 2)) {
                    // Each flow goes through g1.i_2.o before its value is read. The casts below
                    // throw ClassCastException if a flow holds a different type.
                    val filterState = g1.i_2.o(fragment.viewModel.filterFlow, composer)
                    val editState = g1.i_2.o(fragment.viewModel.editStateFlow, composer)
                    val allSelectedState = g1.i_2.o(fragment.allSelectedFlow, composer)
                    val editableState = g1.i_2.o(fragment.editableFlow, composer)
                    val loadingState = g1.i_2.o(fragment.loadingFlow, composer)
                    val filter = filterState.value as ShelfFilter
                    val editing = (editState.value as ShelfEditState).editing
                    val allSelected = allSelectedState.value as Boolean
                    val editable = editableState.value as Boolean
                    val loading = loadingState.value as Boolean

                    // All six handlers follow the same keyed pattern, and each repeats
                    // composer.i(fragment) for its own slot. The last two are
                    // ShelfFragmentCallback instances because the header calls them as
                    // one-argument functions.
                    val finishChanged = composer.i(fragment)
                    var onFinish = composer.M()
                    if (finishChanged || onFinish === empty) {
                        onFinish = ShelfFragmentAction(fragment, 4)
                        composer.j0(onFinish)
                    }
                    val toggleChanged = composer.i(fragment)
                    var onToggleAll = composer.M()
                    if (toggleChanged || onToggleAll === empty) {
                        onToggleAll = ShelfFragmentAction(fragment, 5)
                        composer.j0(onToggleAll)
                    }
                    val searchChanged = composer.i(fragment)
                    var onSearch = composer.M()
                    if (searchChanged || onSearch === empty) {
                        onSearch = ShelfFragmentAction(fragment, 6)
                        composer.j0(onSearch)
                    }
                    val editChanged = composer.i(fragment)
                    var onEdit = composer.M()
                    if (editChanged || onEdit === empty) {
                        onEdit = ShelfFragmentAction(fragment, 1)
                        composer.j0(onEdit)
                    }
                    val filterChanged = composer.i(fragment)
                    var onFilterSelected = composer.M()
                    if (filterChanged || onFilterSelected === empty) {
                        onFilterSelected = ShelfFragmentCallback(fragment, 0)
                        composer.j0(onFilterSelected)
                    }
                    val categoryChanged = composer.i(fragment)
                    var onCategorySelected = composer.M()
                    if (categoryChanged || onCategorySelected === empty) {
                        onCategorySelected = ShelfFragmentCallback(fragment, 1)
                        composer.j0(onCategorySelected)
                    }
                    ShelfScreens.ShelfHeader(
                        filter,
                        editing,
                        allSelected,
                        editable,
                        loading,
                        onFinish as Function0<Unit>,
                        onToggleAll as Function0<Unit>,
                        onSearch as Function0<Unit>,
                        onEdit as Function0<Unit>,
                        onFilterSelected as Function1<Any?, Unit>,
                        onCategorySelected as Function1<Any?, Unit>,
                        null,
                        composer,
                        0
                    )
                } else {
                    composer.S()
                }
            }
            2 -> {
                // Shelf body
                val changed = p2 as Int
                val composer = p1 as g1.t_2
                if (composer.P(changed and 1, (changed and 3) != 2)) {
                    // The fragment's own shelfAdapter instance is passed, not a new adapter.
                    ShelfScreens.ShelfBody(fragment.shelfAdapter, null, null, composer, 0)
                } else {
                    composer.S()
                }
            }
            3 -> {
                // p1 must be a Long category id and p2 a String name, or the casts throw
                // ClassCastException. requireContext throws IllegalStateException if the fragment
                // is not attached.
                val ctx = fragment.requireContext()
                val intent = Intent(ctx, FolderBookListActivity::class.java)
                    .apply {
                        putExtra("CategoryId", p1 as Long)
                        putExtra("CategoryName", p2 as String)
                    }
                ctx.startActivity(intent)
            }
            else -> {
                // Edit mode bottom bar
                val changed = p2 as Int
                val composer = p1 as g1.t_2
                if (composer.P(changed and 1, (changed and 3) != 2)) {
                    val filterState = g1.i_2.o(fragment.viewModel.filterFlow, composer)
                    val countState = g1.i_2.o(fragment.selectedCountFlow, composer)
                    val filter = filterState.value as ShelfFilter
                    // The when has no else branch, so these four cases must be every ShelfFilter
                    // value. ALL offers removal and moving to a folder; the other filters offer
                    // removal only.
                    val actions = when (filter) {
                        ShelfFilter.ALL -> listOf(
                            ShelfEditBottomAction.REMOVE_FROM_SHELF,
                            ShelfEditBottomAction.MOVE_TO_FOLDER
                        )
                        ShelfFilter.CATEGORY, ShelfFilter.TRIAL, ShelfFilter.PURCHASED ->
                            listOf(ShelfEditBottomAction.REMOVE_FROM_SHELF)
                    }
                    // Any count above zero counts as a selection: 0 gives false and 3 gives true.
                    val hasSelection = (countState.value as Number).toInt() > 0
                    val fragmentChanged = composer.i(fragment)
                    var onAction = composer.M()
                    if (fragmentChanged || onAction === empty) {
                        // Unlike the others, this handler is a bound reference to handleEditAction
                        // rather than a ShelfFragmentAction.
                        onAction = fragment::handleEditAction
                        composer.j0(onAction)
                    }
                    // This slot skips the composer.i(fragment) test. ShelfEditBarCallback is
                    // stored only when composer.M() returns the same object as empty.
                    var onBarEvent = composer.M()
                    if (onBarEvent === empty) {
                        onBarEvent = ShelfEditBarCallback
                        composer.j0(onBarEvent)
                    }
                    ShelfScreens.EditBottomBar(
                        actions,
                        hasSelection,
                        onAction as Function1<ShelfEditBottomAction, Unit>,
                        "screen.shelf.edit_bottom_bar",
                        onBarEvent as Function1<Any?, Unit>,
                        null,
                        composer,
                        27648
                    )
                } else {
                    composer.S()
                }
            }
        }
        return Unit
    }
}

package com.pelnetec.talnenia.ui.reader.readium

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

/**
 * Delegating callback that publishes the current selection index to the
 * host while its action mode is shown, and withdraws it afterwards.
 */
internal class SelectionActionModeCallback(
    private val selectionState: ValueSupplier,
    private val host: FixedPageHost,
    private val delegate: ActionMode.Callback,
) : ActionMode.Callback {

    /** Index recorded when this callback's action mode was created. */
    private var activeMenuId: Int? = null

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean =
        delegate.onActionItemClicked(mode, item)

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Published before delegating, so the index is already set while the delegate builds its
        // menu.
        val index = selectionState.value
        host.preferredIndex = index
        val shown = delegate.onCreateActionMode(mode, menu)
        if (shown) {
            activeMenuId = index
        } else if (host.preferredIndex == index) {
            // No action mode was created, so undo the index set above.
            host.preferredIndex = null
        }
        return shown
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        // Captured before the delegate's teardown runs; the host is compared against this value
        // afterwards.
        val id = activeMenuId
        delegate.onDestroyActionMode(mode)
        // Only clear the host's index while it is still the one this mode set.
        if (host.preferredIndex == id) {
            host.preferredIndex = null
        }
        // Reset so a second destroy without a new create can only clear a host index that is
        // already null.
        activeMenuId = null
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean =
        delegate.onPrepareActionMode(mode, menu)
}

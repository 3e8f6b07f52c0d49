/*
 * Ties Android's text action mode to the activity's selection state. A mode starts only when the
 * activity reports a selection, and it never shows menu items. When the current mode ends, the
 * selection is either restored on a background coroutine or, if the suppress flag was set, left
 * alone and the guard is turned off.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.launch

internal class ReaderActionModeCallback(
    private val activity: ReadiumReaderActivity,
) : ActionMode.Callback {
    override fun onCreateActionMode(
        mode: ActionMode,
        menu: Menu,
    ): Boolean {
        // The menu is cleared before the selection check, so no item shows even when the mode is
        // refused; returning false cancels the mode.
        menu.clear()
        val hasSelection =
            activity.selectionState?.hasSelection == true
        if (!hasSelection) {
            return false
        }
        activity.actionMode = mode
        activity.selectionMenuRequested = false
        activity.onSelectionModeStarted()
        activity.updateSelectionUi()
        return true
    }

    override fun onPrepareActionMode(
        mode: ActionMode,
        menu: Menu,
    ): Boolean {
        menu.clear()
        return true
    }

    override fun onActionItemClicked(
        mode: ActionMode,
        item: MenuItem,
    ): Boolean = false

    override fun onDestroyActionMode(mode: ActionMode) {
        // A late destroy callback for an earlier mode is ignored, so it cannot clear the mode that
        // replaced it.
        if (activity.actionMode !== mode) return
        activity.actionMode = null
        activity.onSelectionModeEnded()
        if (activity.suppressSelectionRestore) {
            activity.suppressSelectionRestore = false
            activity.selectionGuard.active = false
        } else {
            // The token is read into a local before launch, so the restore uses the value current
            // at destroy time.
            val selectionToken = activity.selectionToken
            activity.selectionRestoreJob =
                activity.lifecycleScope.launch(AppDispatchers.background) {
                    activity.restoreSelectionState(selectionToken)
                }
        }
    }
}

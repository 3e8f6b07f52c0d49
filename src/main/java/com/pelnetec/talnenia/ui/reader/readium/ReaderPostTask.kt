/*
 * Acts later on the paging view's shared state. Key 0 abandons a pending spread by restoring the
 * base spread, showing the error view and rebuilding the pages. Any other key switches gestures to
 * native mode and releases a buffered touch.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.view.View
import app.reader5.GestureMode

/**
 * Posted reader task: key 0 settles a pending spread (or shows the error view when not ready),
 * any other key replays the buffered touch as a native gesture.
 */
class ReaderPostTask(
    val readerFixed: FixedPagingView,
    val key: Int,
) : Runnable {

    public override fun run() {
        when (key) {
            0 -> {
                val pending = readerFixed.pendingSpread
                val activity = readerFixed.host
                val slowBar = readerFixed.errorView
                val spinner = readerFixed.loadingBar
                // A pending spread counts only while it still sits in firstPending or
                // secondPending; otherwise it has been superseded and the spread state is left
                // alone.
                if (pending == null || (readerFixed.spreadState.firstPending != pending && readerFixed.spreadState.secondPending != pending)) {
                    if (!readerFixed.ready) {
                        // Without a live pending spread, the error is tied to the displayed index
                        // instead.
                        readerFixed.errorIndex = readerFixed.getDisplayedIndex()
                        spinner.visibility = View.GONE
                        slowBar.visibility = View.VISIBLE
                        activity.reader.commandEvents.dispatch(Unit)
                    }
                    return
                }
                val state = readerFixed.spreadState
                state.pinned = false
                // Falls back to the base spread and clears both slots, so later runs see no
                // pending spread.
                state.current = state.base
                state.firstPending = null
                state.secondPending = null
                readerFixed.pendingSpread = null
                readerFixed.errorIndex = pending.index
                spinner.visibility = View.GONE
                slowBar.visibility = View.VISIBLE
                activity.reader.commandEvents.dispatch(Unit)
                readerFixed.resetPages()
                readerFixed.refreshPages()
                return
            }
        }
        // Only a touch that is not yet loaded, dirty, measured or visible is replayed; otherwise
        // the task does nothing.
        val touch = readerFixed.activeTouch?.takeIf { !it.loaded && !it.dirty && !it.measured && !it.visible } ?: return
        readerFixed.gestureState.armed = true
        readerFixed.gestureState.mode = GestureMode.NATIVE
        readerFixed.cancelBufferedTouch(touch)
        readerFixed.flushBuffer(touch)
    }

}

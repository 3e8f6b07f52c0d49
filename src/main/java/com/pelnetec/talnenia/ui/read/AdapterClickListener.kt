/*
 * Handles a row or item tap for several adapters, picking the behavior by mode. The target is cast
 * to the type that mode expects, and the tapped index is usually stored as the selection. A
 * listener or callback is told, and the list is redrawn so the highlight follows. A mode paired
 * with the wrong target type fails with a cast exception.
 */
package com.pelnetec.talnenia.ui.read

import android.view.View
import app.dialog.BookGroupRow
import app.dispatch4.DispatchFunction
import app.feedback.FeedbackTypeAdapter
import app.store.SearchListAdapter
import ui.base.ViewEventListener
import app.listener.SelectionListener

internal class AdapterClickListener(private val target: Any, private val index: Int, private val mode: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val adapter = target as BibleCatalogAdapter
                // The index is stored before the listener runs, so the listener already sees the
                // new selectedIndex.
                adapter.selectedIndex = index
                adapter.itemListener?.onViewEvent(v!!, adapter.label, index)
                adapter.notifyDataSetChanged()
            }
            2 -> {
                val adapter = target as SearchListAdapter
                adapter.selectedPosition = index
                val callback = adapter.callback
                if (callback != null) {
                    val items = adapter.items
                    // Throws when items is null or holds null at index, because value is asserted
                    // non-null.
                    val value = items?.get(index)
                    callback.onSelect(index, value!!, "")
                }
                adapter.notifyDataSetChanged()
            }
            3 -> {
                val adapter = target as NoteListAdapter
                adapter.selectedPosition = index
                val listener = adapter.couponType as SelectionListener?
                listener?.onSelect(index, adapter.getItemAt(index)!!, "")
                adapter.notifyDataSetChanged()
            }
            4 -> {
                val callback = target as DispatchFunction
                callback.invoke(index)
            }
            5 -> {
                val adapter = target as FeedbackTypeAdapter
                adapter.selectedPosition = index
                adapter.notifyDataSetChanged()
            }
            else -> {
                val adapter = target as NoteListAdapter
                // Tapping the row that is already selected does nothing. A row that is not a
                // BookGroupRow, or a missing listener, also ends quietly without a redraw.
                if (index == adapter.selectedPosition) return
                val row = adapter.items?.getOrNull(index) as BookGroupRow? ?: return
                val archive = row.archive
                val listener = adapter.couponType as ViewEventListener? ?: return
                listener.onViewEvent(v!!, "SELECT_FOLDER", archive)
            }
        }
    }
}

/*
 * Handles the delete action on a bookmark row. It closes the row's swipe menu, deletes the entry
 * by its bookId inside a repository transaction, and on success removes matching entries from the
 * shown list, pushes that list to both the owner and the adapter, notifies the owner's host with
 * "Delete", and posts an EventBus event. A missing id or any thrown error ends with a failure
 * toast, and a thrown error is also reported.
 */
package com.pelnetec.talnenia.ui.read

import android.view.View

import app.tts2.PlayerActionLambda
import adapters.ItemListAdapter
import org.greenrobot.eventbus.EventBus
import com.pelnetec.talnenia.R
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.entity.BookEntity
import app.analytics.StringActionLambda
import app.epub.AppHelper
import app.util6.MultiTypeHolder
import mutators.CollectionMutators
import app.sync3.ShelfRepository
import swipe.SwipeRevealItem
import ui.toast.ToastUtils

class NoteDeleteClickListener(
    val holder: BookmarkViewHolder,
    val item: BookEntity,
    val adapter: ItemListAdapter,
    val owner: ReadListAdapter,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val swipeRevealItem: SwipeRevealItem? = holder.itemView as? SwipeRevealItem
        if (swipeRevealItem != null) {
            // The menu closes on every click, even when the delete later fails.
            swipeRevealItem.setMenuOpen(false)
        }
        val noteId: String? = item.bookId
        // A null or empty id stops the click before any repository work starts.
        if (noteId == null || noteId.isEmpty()) {
            ToastUtils.showToast(R.string.bookmark_delete_failed)
            return
        }
        val provider = SdkInitializer.createSdkConfig()
        // An exception from the cast or the transaction becomes a failure. Success means only that
        // runInTransaction returned without throwing.
        val result = runCatching {
            val repository: ShelfRepository = provider.first as ShelfRepository
            repository.runInTransaction(PlayerActionLambda(noteId, 15), true)
            true
        }
        val success = result.getOrElse {
            ErrorReporter2.reportError(it)
            false
        }
        if (success) {
            // Drop the deleted entry from the shown list and notify listeners
            val data: ArrayList<Any> = adapter.items as ArrayList<Any>
            CollectionMutators.removeAll(data, StringActionLambda(noteId, 18))
            owner.setDataList(data)
            adapter.refresh(data)
            (owner.host as MultiTypeHolder?)?.onItemAction(view!!, "Delete", item)
            EventBus.getDefault().post(AppHelper(11))
            return
        }
        ToastUtils.showToast(R.string.bookmark_delete_failed)
    }
}

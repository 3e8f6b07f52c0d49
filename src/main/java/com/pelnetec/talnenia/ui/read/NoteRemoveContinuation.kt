/*
 * Applies a delete-forever or recover choice to one note. It writes the new data status in a
 * repository transaction, removes the row from the adapter, then triggers note sync and posts
 * events. Storage failures are reported, and the list update still happens.
 */
package com.pelnetec.talnenia.ui.read

import android.view.View
import com.pelnetec.talnenia.entity.NoteEntity
import app.event.ReaderEvent
import ui.base.ViewEventListener as TaggedHolder
import nlu.NLUEvent
import app.constants.DataStatus
import app.sync3.ShelfRepository
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.sync3.SyncType
import app.sync3.WidgetSyncCoroutine
import org.greenrobot.eventbus.EventBus

suspend fun removeNote(
    item: NoteEntity,
    adapter: NoteListAdapter,
    position: Int,
    view: View,
    deleteForever: Boolean
) {
    val noteId = item.dataId
    if (noteId != null) {
        val handle = SdkInitializer.createSdkConfig()
        try {
            val store = handle.first as ShelfRepository
            // DELETED removes the note permanently; NORMAL restores it.
            val status = if (deleteForever) DataStatus.DELETED.value else DataStatus.NORMAL.value
            store.runInTransaction({ it?.saveDataStatus(status, noteId) }, true)
        } catch (e: Throwable) {
            ErrorReporter2.reportError(e)
        }
    }
    adapter.selectedPosition = -1
    // The removal is notified before the item leaves the list and the count is refreshed. Recover
    // additionally forces a full dataset refresh.
    adapter.notifyItemRemoved(position)
    adapter.items!!.removeAt(position)
    adapter.updateItemCount()
    if (deleteForever) {
        EventBus.getDefault().post(ReaderEvent())
        val syncQueue = SdkInitializer.requireSdk().syncClient
        // Permanent deletion uploads note data through a WidgetSyncCoroutine tagged 18. Recover
        // uses the generic syncNoteData and also posts NLUEvent(11).
        syncQueue.runSyncRequest(
            SyncType.UPLOAD_NOTE_DATA, null,
            WidgetSyncCoroutine(18, syncQueue)
        )
    } else {
        adapter.notifyDataSetChanged()
        SdkInitializer.requireSdk().syncClient.syncNoteData()
        EventBus.getDefault().post(ReaderEvent())
        EventBus.getDefault().post(NLUEvent(11))
    }
    (adapter.couponType as TaggedHolder?)?.onViewEvent(view, if (deleteForever) "Delete" else "Recover", item)
}

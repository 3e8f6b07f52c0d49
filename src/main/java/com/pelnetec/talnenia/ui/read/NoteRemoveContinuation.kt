package com.pelnetec.talnenia.ui.read

import android.view.View
import com.pelnetec.talnenia.entity.NoteEntity
import app.event.ReaderEvent
import listener.TaggedHolder
import nlu.NLUEvent
import sdk.SdkErrorHandler
import sdk.SdkProvider
import sync.NoteStore
import app.sync3.SyncType
import app.sync3.WidgetSyncCoroutine
import ttsstate.NoteRecordAction

/**
 * Updates the store first, then the list. A note without an id skips the store but still leaves
 * the list.
 */
suspend fun removeNote(
    item: NoteEntity,
    adapter: NoteListAdapter,
    position: Int,
    view: View,
    deleteForever: Boolean
) {
    val noteId = item.noteId
    if (noteId != null) {
        val handle = SdkProvider.database()
        // Store failures are reported and not rethrown, so the row is removed even if the store
        // did not change.
        try {
            val store = handle.primary as NoteStore
            store.transaction(NoteRecordAction(noteId, if (deleteForever) 14 else 11), true)
        } catch (e: Throwable) {
            SdkErrorHandler.report(e)
        }
    }
    adapter.selectedPosition = -1
    adapter.notifyItemRemoved(position)
    // Throws if items is null. `position` must still point at this note.
    adapter.items!!.removeAt(position)
    adapter.updateItemCount()
    // A permanent delete queues an upload of note data. A recovery refreshes the whole list, syncs
    // note data and posts an extra NLUEvent.
    if (deleteForever) {
        qy.d_2.b().f(ReaderEvent())
        val syncQueue = SdkProvider.requireSdk().syncQueue
        syncQueue.runSyncRequest(
            SyncType.UPLOAD_NOTE_DATA, null,
            WidgetSyncCoroutine(18, null, syncQueue)
        )
    } else {
        adapter.notifyDataSetChanged()
        SdkProvider.requireSdk().syncQueue.syncNoteData()
        qy.d_2.b().f(ReaderEvent())
        qy.d_2.b().f(NLUEvent(11))
    }
    (adapter.couponType as TaggedHolder?)?.onViewEvent(view, if (deleteForever) "Delete" else "Recover", item)
}

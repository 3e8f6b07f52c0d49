package com.pelnetec.talnenia.ui.read

import com.pelnetec.talnenia.entity.NoteEntity
import app.event.ReaderEvent
import sdk.SdkErrorHandler
import sdk.SdkProvider
import sync.NoteStore
import ttsstate.NoteRecordAction

/**
 * With deleteAll, every listed note is permanently removed and the list is emptied. Otherwise,
 * note data is synced and the list is reloaded.
 */
suspend fun reloadNotes(deleteAll: Boolean, owner: NotesRecycleFragment) {
    if (deleteAll) {
        // Throws if items is null. A failing note is reported and the loop continues with the
        // rest.
        for (item in owner.adapter.items!!) {
            val noteId = (item as NoteEntity).noteId
            if (noteId != null) {
                val handle = SdkProvider.database()
                try {
                    val store = handle.primary as NoteStore
                    store.transaction(NoteRecordAction(noteId, 14), true)
                } catch (e: Throwable) {
                    SdkErrorHandler.report(e)
                }
            }
        }
        // Sync is queued after all store updates and before the list is cleared.
        SdkProvider.requireSdk().syncQueue.syncNoteData()
        owner.adapter.clear()
        owner.updateEmptyState(owner.adapter.items)
        qy.d_2.b().f(ReaderEvent())
    } else {
        SdkProvider.requireSdk().syncQueue.syncNoteData()
        owner.adapter.clear()
        owner.loadNotes()
        owner.refreshLayout.l()
    }
}

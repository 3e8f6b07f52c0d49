/*
 * Empties or reloads the note list of a NotesRecycleFragment. With deleteAll, each listed note
 * that has an id is marked DELETED in its own transaction; a failure is reported and the loop
 * continues. Then sync runs, the adapter is cleared, the empty state is shown and a ReaderEvent is
 * posted. Otherwise sync runs, the adapter is cleared, the notes are reloaded and the load-more
 * indicator is finished.
 */
package com.pelnetec.talnenia.ui.read

import com.pelnetec.talnenia.entity.NoteEntity
import app.event.ReaderEvent
import app.constants.DataStatus
import app.sync3.ShelfRepository
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import org.greenrobot.eventbus.EventBus

suspend fun reloadNotes(deleteAll: Boolean, owner: NotesRecycleFragment) {
    if (deleteAll) {
        for (item in owner.notesAdapter.items!!) {
            val noteId = (item as NoteEntity).dataId
            if (noteId != null) {
                val handle = SdkInitializer.createSdkConfig()
                try {
                    val store = handle.first as ShelfRepository
                    store.runInTransaction({ it?.saveDataStatus(DataStatus.DELETED.value, noteId) }, true)
                } catch (e: Throwable) {
                    ErrorReporter2.reportError(e)
                }
            }
        }
        SdkInitializer.requireSdk().syncClient.syncNoteData()
        owner.notesAdapter.clear()
        owner.updateEmptyState(owner.notesAdapter.items)
        EventBus.getDefault().post(ReaderEvent())
    } else {
        SdkInitializer.requireSdk().syncClient.syncNoteData()
        owner.notesAdapter.clear()
        owner.loadNotes()
        owner.refreshLayout.finishLoadMore()
    }
}

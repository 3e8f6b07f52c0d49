/*
 * Dialog confirmation callback: when the dialog reports action 2 it launches removeNote on a
 * main-thread scope with the captured note, adapter, position and view. Any other action is
 * ignored.
 */
package com.pelnetec.talnenia.ui.read

import android.app.Dialog
import android.view.View
import com.pelnetec.talnenia.entity.NoteEntity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.tts4.ErrorReporter2

class DialogConfirmListener(
    val adapter: NoteListAdapter,
    val view: View,
    val item: NoteEntity,
    val position: Int,
    val kind: Int
) : Function3<Dialog, View, Int, Unit> {

    /**
     * Takes the note first and fixes kind at 0, so a listener built this way always deletes
     * permanently.
     */
    constructor(item: NoteEntity, adapter: NoteListAdapter, position: Int, view: View) :
        this(adapter, view, item, position, 0)

    override fun invoke(dialog: Dialog, boundView: View, action: Int) {
        if (action == 2) {
            // Kind 0 deletes the note for good, every other kind recovers it
            MainScope().launch(ErrorReporter2.launchContext) {
                removeNote(
                    item,
                    adapter,
                    position,
                    view,
                    kind == 0
                )
            }
        }
    }
}

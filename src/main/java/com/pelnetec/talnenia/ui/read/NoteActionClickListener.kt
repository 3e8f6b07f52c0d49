/*
 * Handles taps on note actions, picking the behavior by mode. Mode 0 clears an existing selection
 * or, when nothing is selected, offers to restore the note. Mode 1 asks to confirm deletion, and
 * any other value asks to confirm a restore. Each dialog's confirm button is wired to a
 * DialogConfirmListener carrying the adapter, note, position and view; this class only builds and
 * shows the dialogs.
 */
package com.pelnetec.talnenia.ui.read

import android.view.View
import app.bridge.CallbackAdapter
import com.pelnetec.talnenia.entity.NoteEntity
import com.pelnetec.talnenia.R
import com.bumptech.glide.d_2 as DialogConstants

class NoteActionClickListener : View.OnClickListener {

    private val adapter: NoteListAdapter
    private val mode: Int
    private val note: NoteEntity
    private val position: Int

    constructor(adapter: NoteListAdapter, note: NoteEntity, position: Int, mode: Int) {
        this.mode = mode
        this.adapter = adapter
        this.note = note
        this.position = position
    }

    /**
     * This constructor fixes mode 1, the delete confirmation.
     */
    constructor(note: NoteEntity, adapter: NoteListAdapter, position: Int) {
        this.mode = 1
        this.note = note
        this.adapter = adapter
        this.position = position
    }

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // A value of -1 means no row is selected. A tap while a row is selected only
                // clears the selection and redraws, without opening a dialog.
                if (adapter.selectedPosition != -1) {
                    adapter.selectedPosition = -1
                    adapter.notifyDataSetChanged()
                } else {
                    val ctx = v.context
                    val dialog = DialogConstants.createDefaultOptions(ctx)
                    dialog.setTitle(R.string.can_not_open_note)
                    dialog.setMessage(R.string.please_restore_note)
                    dialog.setNegativeButton(R.string.label_cancel)
                    dialog.setPositiveButton(R.string.restore)
                    // The last DialogConfirmListener argument differs between the two restore
                    // dialogs: 2 here, and 1 in the restore-confirm branch.
                    dialog.onConfirmClick = CallbackAdapter(3, DialogConfirmListener(adapter, v, note, position, 2))
                    dialog.show()
                }
            }
            1 -> {
                val ctx = v.context
                val dialog = DialogConstants.createDefaultOptions(ctx)
                dialog.setTitle(R.string.label_delete)
                dialog.setMessage(R.string.delete_note_confirm)
                dialog.setNegativeButton(R.string.label_cancel)
                dialog.setPositiveButton(R.string.label_delete)
                // Deletion uses the note-first DialogConfirmListener constructor, not the
                // mode-numbered one used for restores.
                dialog.onConfirmClick = CallbackAdapter(3, DialogConfirmListener(note, adapter, position, v))
                dialog.show()
            }
            else -> {
                val ctx = v.context
                val dialog = DialogConstants.createDefaultOptions(ctx)
                dialog.setTitle(R.string.restore)
                dialog.setMessage(R.string.sure_to_restore_note)
                dialog.setNegativeButton(R.string.label_cancel)
                dialog.setPositiveButton(R.string.restore)
                dialog.onConfirmClick = CallbackAdapter(3, DialogConfirmListener(adapter, v, note, position, 1))
                dialog.show()
            }
        }
    }
}

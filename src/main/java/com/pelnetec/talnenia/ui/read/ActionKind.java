/*
 * Dispatches a note action to a screen chosen by kind at construction. onBookAction ignores the
 * entity and only reloads or refreshes the target, which must have the class its kind expects or
 * the cast throws ClassCastException.
 */
package com.pelnetec.talnenia.ui.read;

import app.booknote.BookActionListener;
import app.booknote.NoteDetailDialog;
import app.booknote.NoteDetailHolder;
import app.booknote.NoteOperateListener;
import com.pelnetec.talnenia.entity.NoteEntity;

/** Book action listener for BookNotesView (kind 0), NoteDetailHolder (kind 1) and NoteDetailDialog (kind 2). */
public final class ActionKind implements BookActionListener {
    public final int kind;
    public final Object target;
    public ActionKind(int kind, Object target) { this.kind = kind; this.target = target; }
    @Override
    public final void onBookAction(NoteEntity entity) {
        switch (kind) {
            case 0:
                ((BookNotesView) target).loadNotes();
                break;
            case 1:
                ((NoteDetailHolder) target).operateListener.refresh();
                break;
            // Every kind other than 0 and 1 lands here, and a dialog without a note style is
            // skipped.
            default:
                final NoteOperateListener st = ((NoteDetailDialog) target).getNoteStyle();
                if (st != null) st.refresh();
        }
    }
}

/*
 * Callback contract that receives one NoteEntity when a book action fires.
 */
package app.booknote;

import com.pelnetec.talnenia.entity.NoteEntity;

public interface BookActionListener {
    void onBookAction(NoteEntity bookNote);
}

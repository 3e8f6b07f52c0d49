package app.booknote

/**
 * What a row of the note detail list asks of its list: delete the row's note (after the user
 * confirmed) and show changed notes again (after an edit). BookNoteAdapter serves it in detail mode.
 */
interface NoteOperateListener {
    fun deleteNote(holder: NoteDetailHolder)

    fun refresh()
}

/*
 * Holds a start and end offset, a note-text flag and an identifier.
 */
package app.reader5

data class NoteRange(
    val startOffset: Int,
    val endOffset: Int,
    val hasNoteText: Boolean,
    val dataId: String,
)

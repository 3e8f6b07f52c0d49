/*
 * Immutable value holding a book id, chapter index and start offset, compared field by field.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class TtsResumeSentencePosition(
    val bookId: String,
    val chapterIndex: Int,
    val startOffset: Int,
)

package app.player

import app.tts2.TtsChapterItem

/** The player's chapter list and whether there is a chapter before and after the current one. */
data class ChapterListState(
    val items: List<TtsChapterItem>,
    val hasPrevious: Boolean,
    val hasNext: Boolean,
)

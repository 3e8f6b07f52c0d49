package app.player

/** Where reading aloud stands: chapter, sentence, and the sentence's character range in the chapter. */
data class PlaybackPosition(
    val chapterIndex: Int,
    val sentenceIndex: Int,
    val charStart: Int,
    val charEnd: Int,
)

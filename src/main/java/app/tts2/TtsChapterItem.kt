package app.tts2

/**
 * 目录列表项
 */
data class TtsChapterItem(
    val chapterIndex: Int,
    val title: String,
    val isCurrent: Boolean,
    val isLocked: Boolean
)

package app.chapters

import app.tts2.TtsChapterItem

/** Builds the TTS player's chapter list from the book's chapter titles. */
object ChapterListBuilder {

    /**
     * One item per title. The item at [currentIndex] is marked current and shows [currentTitle] when
     * one is given. In a trial with [lastVisibleTrialChapter] >= 0 the chapters after it are locked.
     */
    @JvmStatic
    fun build(
        titles: List<String>,
        currentIndex: Int,
        currentTitle: String?,
        isTrial: Boolean,
        lastVisibleTrialChapter: Int,
    ): List<TtsChapterItem> = titles.mapIndexed { index, title ->
        val isCurrent = index == currentIndex
        TtsChapterItem(
            index,
            if (isCurrent && currentTitle != null) currentTitle else title,
            isCurrent,
            isTrial && lastVisibleTrialChapter >= 0 && index > lastVisibleTrialChapter,
        )
    }
}

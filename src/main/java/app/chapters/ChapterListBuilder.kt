package app.chapters

import app.css.parse.buildTocEntries
import app.tts2.TtsChapterItem

/** Builds the TTS player's chapter list from the book's chapter titles. */
object ChapterListBuilder {

    /**
     * The book's table of contents as [buildTocEntries] builds it: the item at [currentIndex] is
     * marked current when a [currentTitle] is given (which also names it when its title is blank);
     * other blank titles are left out. In a trial with [lastVisibleTrialChapter] >= 0 the chapters
     * after it are locked.
     */
    @JvmStatic
    fun build(
        titles: List<String>,
        currentIndex: Int,
        currentTitle: String?,
        isTrial: Boolean,
        lastVisibleTrialChapter: Int,
    ): List<TtsChapterItem> = buildTocEntries(titles, currentIndex, currentTitle, isTrial, lastVisibleTrialChapter)
}

/*
 * Gathers, for one chapter href, the prepared TTS text, the sub-item chapters and the chapter
 * entries from the activity's seed content. With no seed content, it returns three empty values.
 */
package com.pelnetec.talnenia.ui.reader.readium

class ChapterDataLoader(
    private val activity: ReadiumReaderActivity,
    private val chapterHref: String,
) {
    suspend fun load(): Triple<TtsPreparedText, Set<*>, List<*>> {
        val book = activity.seedChapterContent ?: return Triple(
            TtsPreparedText(),
            emptySet<Any?>(),
            emptyList<Any?>()
        )
        val preparedText = activity.prepareChapterText(book, chapterHref, true)
        val highlightSets = book.subItemChapters(chapterHref)
        val entries = activity.chapterEntries(book, chapterHref)
        return Triple(preparedText, highlightSets, entries)
    }
}

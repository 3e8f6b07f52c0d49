/*
 * Fills an event field map with language fields and the chapter and page-range numbers for one
 * page.
 */
package tts

import book.BookLanguage
import tts.CommittedSentenceTiming

class PageRangeEventMapper(
    private val range: CommittedSentenceTiming?,
    private val bookId: String,
    private val chapterId: String,
    private val chapterIndex: Int,
    private val pageStart: Int,
    private val pageEnd: Int,
    private val consumedPrefix: Int
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(p1: MutableMap<String, Any?>) {
        val map = p1
        // When a committed range exists, its bookId is used instead of the constructor's. b_fixed
        // records which of the two supplied the language fields.
        map += BookLanguage.eventFields(if (range != null) range.bookId else bookId, chapterId)
        map["n_chapter"] = chapterIndex
        map["n_page_start"] = pageStart
        map["n_page_end"] = pageEnd
        map["n_consumed_prefix"] = consumedPrefix
        map["b_fixed"] = range != null
    }
}

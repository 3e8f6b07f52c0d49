/*
 * Fills an event map for one sentence segment with language fields, the chapter index, the
 * segment's text offsets and whether it was prefetched or joined.
 */
package tts

import book.BookLanguage
import app.speech.text.SentenceInfo
import app.speech.text.SentenceJoin

class PrefetchEventMapper(
    private val segment: SentenceInfo,
    private val chapterKey: String,
    private val chapterIndex: Int,
    private val prefetch: Boolean,
    private val pending: List<*>,
    private val window: SentenceJoin?
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(p1: MutableMap<String, Any?>) {
        val map = p1
        map += BookLanguage.eventFields(segment.text, chapterKey)
        map["n_chapter"] = chapterIndex
        map["n_start"] = segment.startOffset
        map["n_end"] = segment.endOffset
        map["b_prefetch"] = prefetch
        // With pending items this is always true. With none, it is true only when the window's
        // sentence equals this segment, and false when the window is null.
        val value = if (pending.isEmpty()) window?.sentence == segment else true
        map["b_joined"] = value
    }
}
